/*
 * Binds ProfilePhotosFragment's share button and photo pager from its layout by resource id, and
 * clears both fields in unbind. The constructor throws an IllegalStateException if either view is
 * absent or of another type.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class ProfilePhotosFragment_ViewBinding implements Unbinder {
  private ProfilePhotosFragment target;

  @UiThread
  public ProfilePhotosFragment_ViewBinding(ProfilePhotosFragment target, View source) {
    this.target = target;

    target.imageShareButton = Utils.findRequiredViewAsType(source, R.id.image_share_button, "field 'imageShareButton'", ImageView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.user_photo_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfilePhotosFragment target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageShareButton = null;
    target.mPager = null;
  }
}
