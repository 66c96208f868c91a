/*
 * Fills the four view fields of MessagingFragment from the inflated layout, one lookup per id.
 * ButterKnife's findRequiredViewAsType fails with an exception naming the field when a view is
 * missing or has another type. unbind nulls the same fields.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class MessagingFragment_ViewBinding implements Unbinder {
  private MessagingFragment target;

  @UiThread
  public MessagingFragment_ViewBinding(MessagingFragment target, View source) {
    this.target = target;

    target.cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_button, "field 'cameraButton'", ImageView.class);
    target.messageEntryEditText = Utils.findRequiredViewAsType(source, R.id.message_entry_edit_text, "field 'messageEntryEditText'", EditText.class);
    target.mMessageListView = Utils.findRequiredViewAsType(source, R.id.message_list, "field 'mMessageListView'", RecyclerView.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.iv_send, "field 'sendButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagingFragment target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraButton = null;
    target.messageEntryEditText = null;
    target.mMessageListView = null;
    target.sendButton = null;
  }
}
