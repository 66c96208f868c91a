/*
 * Binds HideDeleteFragment's two buttons, its confirm panel, its confirm text and its scroll
 * layout by id, and unbind sets them back to null. A second unbind throws IllegalStateException.
 * The fragment's onCreateView calls ButterKnife.bind, which fills these fields before setUpButtons
 * and onClick use them.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.JalderenButton;

public class HideDeleteFragment_ViewBinding implements Unbinder {
  private HideDeleteFragment target;

  @UiThread
  public HideDeleteFragment_ViewBinding(HideDeleteFragment target, View source) {
    this.target = target;

    target.hideButton = Utils.findRequiredViewAsType(source, R.id.hide_button, "field 'hideButton'", JalderenButton.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", JalderenButton.class);
    target.confirmPanel = Utils.findRequiredViewAsType(source, R.id.confirm_panel, "field 'confirmPanel'", LinearLayout.class);
    // The confirm_text_view view goes into the field confirmButton as a TextView, and
    // HideDeleteFragment's onClick still matches it by the id confirm_text_view.
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_text_view, "field 'confirmButton'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HideDeleteFragment target = this.target;
    // Nulling the target before the fields makes a repeated unbind fail here rather than clear the
    // fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hideButton = null;
    target.deleteButton = null;
    target.confirmPanel = null;
    target.confirmButton = null;
    target.mainLayout = null;
  }
}
