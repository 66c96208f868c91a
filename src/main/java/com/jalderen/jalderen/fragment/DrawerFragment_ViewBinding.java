/*
 * Assigns DrawerFragment's six menu image fields from the views with matching ids in an inflated
 * layout and sets them back to null on unbind. Each lookup goes through findRequiredViewAsType, so
 * a missing view, or one that is not an ImageView, makes construction fail. unbind clears target
 * before the fields, so a second call throws IllegalStateException instead of running again.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class DrawerFragment_ViewBinding implements Unbinder {
  private DrawerFragment target;

  @UiThread
  public DrawerFragment_ViewBinding(DrawerFragment target, View source) {
    this.target = target;

    target.mSignOutImageView = Utils.findRequiredViewAsType(source, R.id.sign_out_menu_image, "field 'mSignOutImageView'", ImageView.class);
    target.mProfileImageView = Utils.findRequiredViewAsType(source, R.id.profile_menu_image, "field 'mProfileImageView'", ImageView.class);
    target.mMessageImageView = Utils.findRequiredViewAsType(source, R.id.message_menu_image, "field 'mMessageImageView'", ImageView.class);
    target.mInviteImageView = Utils.findRequiredViewAsType(source, R.id.invite_menu_image, "field 'mInviteImageView'", ImageView.class);
    target.mContactImageView = Utils.findRequiredViewAsType(source, R.id.contact_menu_image, "field 'mContactImageView'", ImageView.class);
    target.mConnectionImageView = Utils.findRequiredViewAsType(source, R.id.connection_menu_image, "field 'mConnectionImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the old view hierarchy, and the
    // fragment's next bind assigns them again.
    target.mSignOutImageView = null;
    target.mProfileImageView = null;
    target.mMessageImageView = null;
    target.mInviteImageView = null;
    target.mContactImageView = null;
    target.mConnectionImageView = null;
  }
}
