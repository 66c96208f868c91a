/*
 * Wires the views of ConnectionFragment. The constructor looks up the header image and the list by
 * id, assigns them to the fragment's fields and fails if either is missing. unbind clears those
 * fields and can run only once; a second call throws IllegalStateException because target is
 * already null.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class ConnectionFragment_ViewBinding implements Unbinder {
  private ConnectionFragment target;

  @UiThread
  public ConnectionFragment_ViewBinding(ConnectionFragment target, View source) {
    this.target = target;

    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'mHeaderImage'", ImageView.class);
    target.mConnectionList = Utils.findRequiredViewAsType(source, R.id.action_list, "field 'mConnectionList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderImage = null;
    target.mConnectionList = null;
  }
}
