/*
 * Connects CurrentUserProfileFragment's mActionList to the action_list view of an inflated layout
 * and clears the field again on unbind. findRequiredViewAsType fails at construction if the view
 * is missing or is not a RecyclerView, and a second unbind throws IllegalStateException because
 * the target is already null.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class CurrentUserProfileFragment_ViewBinding implements Unbinder {
  private CurrentUserProfileFragment target;

  @UiThread
  public CurrentUserProfileFragment_ViewBinding(CurrentUserProfileFragment target, View source) {
    this.target = target;

    target.mActionList = Utils.findRequiredViewAsType(source, R.id.action_list, "field 'mActionList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentUserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionList = null;
  }
}
