/*
 * Wires the profile screen's layout views into a ProfileFragment's fields and releases them again,
 * as a ButterKnife Unbinder. The constructor looks up each view by its resource id inside the
 * given root view, casts it to the field's type and assigns it to the matching field. unbind later
 * sets those same fields back to null. The constructor has to run before unbind, and unbind may
 * run only once per binding.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.JalderenTextView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind, which nulls it so that a second call can be detected.
   */
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.heroImageSlider = Utils.findRequiredViewAsType(source, R.id.profile_hero_image_slider, "field 'heroImageSlider'", ViewPager.class);
    target.lookingForTextView = Utils.findRequiredViewAsType(source, R.id.looking_for_text, "field 'lookingForTextView'", TextView.class);
    target.lastActivityTextView = Utils.findRequiredViewAsType(source, R.id.last_activity_text, "field 'lastActivityTextView'", TextView.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.age_text_view, "field 'ageTextView'", JalderenTextView.class);
    target.heightTextView = Utils.findRequiredViewAsType(source, R.id.height_text_view, "field 'heightTextView'", JalderenTextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.status_text_view, "field 'statusTextView'", JalderenTextView.class);
    target.orientationTextView = Utils.findRequiredViewAsType(source, R.id.orientation_text_view, "field 'orientationTextView'", JalderenTextView.class);
    target.aboutMeTextView = Utils.findRequiredViewAsType(source, R.id.about_me_text_view, "field 'aboutMeTextView'", TextView.class);
    target.mUserPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'mUserPhotoView'", ImageView.class);
    // A plain lookup without a cast, so the color bar may be any kind of View.
    target.mActivityColorBar = Utils.findRequiredView(source, R.id.activity_color_bar, "field 'mActivityColorBar'");
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.distance_text_view, "field 'distanceTextView'", JalderenTextView.class);
    target.wishListButton = Utils.findRequiredViewAsType(source, R.id.profile_wishlist_button, "field 'wishListButton'", FrameLayout.class);
    target.crushButton = Utils.findRequiredViewAsType(source, R.id.profile_crush_button, "field 'crushButton'", FrameLayout.class);
    target.profileMenuButton = Utils.findRequiredViewAsType(source, R.id.profile_menu_button, "field 'profileMenuButton'", FrameLayout.class);
    target.profileMessageButton = Utils.findRequiredViewAsType(source, R.id.profile_message_button, "field 'profileMessageButton'", ImageView.class);
    target.profilePhotoButton = Utils.findRequiredViewAsType(source, R.id.profile_photo_button, "field 'profilePhotoButton'", ImageView.class);
    target.profileContentView = Utils.findRequiredViewAsType(source, R.id.profile_content_view, "field 'profileContentView'", LinearLayout.class);
    target.profileLikeButtons = Utils.findRequiredViewAsType(source, R.id.profile_like_buttons, "field 'profileLikeButtons'", RelativeLayout.class);
    target.removeUserPanel = Utils.findRequiredViewAsType(source, R.id.remove_user_panel, "field 'removeUserPanel'", LinearLayout.class);
    target.blockUserButton = Utils.findRequiredViewAsType(source, R.id.block_user_text_view, "field 'blockUserButton'", JalderenTextView.class);
    target.reportUserButton = Utils.findRequiredViewAsType(source, R.id.report_user_text_view, "field 'reportUserButton'", JalderenTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // A second call finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first and clears the fragment through the local copy.
    // After that the fragment no longer holds views from a destroyed layout.
    this.target = null;

    target.heroImageSlider = null;
    target.lookingForTextView = null;
    target.lastActivityTextView = null;
    target.ageTextView = null;
    target.heightTextView = null;
    target.statusTextView = null;
    target.orientationTextView = null;
    target.aboutMeTextView = null;
    target.mUserPhotoView = null;
    target.mActivityColorBar = null;
    target.distanceTextView = null;
    target.wishListButton = null;
    target.crushButton = null;
    target.profileMenuButton = null;
    target.profileMessageButton = null;
    target.profilePhotoButton = null;
    target.profileContentView = null;
    target.profileLikeButtons = null;
    target.removeUserPanel = null;
    target.blockUserButton = null;
    target.reportUserButton = null;
  }
}
