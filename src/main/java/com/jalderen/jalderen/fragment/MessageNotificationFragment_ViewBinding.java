/*
 * Binds and releases MessageNotificationFragment's RecyclerView field for ButterKnife. The
 * constructor finds message_notification_recycler in the given view and stores it in the fragment,
 * failing if it is missing or not a RecyclerView; unbind nulls the field.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class MessageNotificationFragment_ViewBinding implements Unbinder {
  private MessageNotificationFragment target;

  @UiThread
  public MessageNotificationFragment_ViewBinding(MessageNotificationFragment target, View source) {
    this.target = target;

    target.mMessageNotificationView = Utils.findRequiredViewAsType(source, R.id.message_notification_recycler, "field 'mMessageNotificationView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageNotificationFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageNotificationView = null;
  }
}
