/*
 * Assigns EditBioFragment's button and edit text from the views with ids edit_bio_button and
 * about_you_edit_text, failing at construction if either view is missing or has a different type.
 * unbind nulls the target and both fields, so it can run only once; a second call throws
 * IllegalStateException.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.JalderenButton;
import com.jalderen.jalderen.view.JalderenEditText;

public class EditBioFragment_ViewBinding implements Unbinder {
  private EditBioFragment target;

  @UiThread
  public EditBioFragment_ViewBinding(EditBioFragment target, View source) {
    this.target = target;

    target.mBioUpdateButton = Utils.findRequiredViewAsType(source, R.id.edit_bio_button, "field 'mBioUpdateButton'", JalderenButton.class);
    target.updateAboutEditText = Utils.findRequiredViewAsType(source, R.id.about_you_edit_text, "field 'updateAboutEditText'", JalderenEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditBioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBioUpdateButton = null;
    target.updateAboutEditText = null;
  }
}
