/*
 * Connects the views of FilterFragment's layout to its fields and later clears them, following
 * ButterKnife's Unbinder contract. The constructor looks up each view by id in source and casts it
 * to the field's type. If a required view is absent, it fails with an exception that names the
 * field. unbind drops the stored target first, so a second call throws IllegalStateException, and
 * then sets each bound field back to null so the fragment no longer holds the old view tree. A
 * field bound in the constructor needs a matching null assignment in unbind.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class FilterFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private FilterFragment target;

  /**
   * Runs on the UI thread; source is the root view of the inflated filter layout that every id
   * below is searched in.
   */
  @UiThread
  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    // The seek bar and every spinner are bound as plain LinearLayout containers, so FilterFragment
    // sees them only through LinearLayout.
    target.distanceSeekbar = Utils.findRequiredViewAsType(source, R.id.distance_seekbar, "field 'distanceSeekbar'", LinearLayout.class);
    target.onlineSpinner = Utils.findRequiredViewAsType(source, R.id.online_spinner, "field 'onlineSpinner'", LinearLayout.class);
    target.lookingForSpinner = Utils.findRequiredViewAsType(source, R.id.looking_for_spinner, "field 'lookingForSpinner'", LinearLayout.class);
    target.identitySpinner = Utils.findRequiredViewAsType(source, R.id.identity_spinner, "field 'identitySpinner'", LinearLayout.class);
    target.statusSpinner = Utils.findRequiredViewAsType(source, R.id.status_spinner, "field 'statusSpinner'", LinearLayout.class);
    target.ageRangeSpinner = Utils.findRequiredViewAsType(source, R.id.age_range_spinner, "field 'ageRangeSpinner'", LinearLayout.class);
    target.hairColorSpinner = Utils.findRequiredViewAsType(source, R.id.hair_color_spinner, "field 'hairColorSpinner'", LinearLayout.class);
    target.ethnicitySpinner = Utils.findRequiredViewAsType(source, R.id.ethnicity_spinner, "field 'ethnicitySpinner'", LinearLayout.class);
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'genderSpinner'", LinearLayout.class);
    target.heightSpinner = Utils.findRequiredViewAsType(source, R.id.height_spinner, "field 'heightSpinner'", LinearLayout.class);
    target.numberPickerMin = Utils.findRequiredViewAsType(source, R.id.number_picker_min, "field 'numberPickerMin'", NumberPicker.class);
    target.numberPickerMax = Utils.findRequiredViewAsType(source, R.id.number_picker_max, "field 'numberPickerMax'", NumberPicker.class);
    target.numberPickerHolder = Utils.findRequiredViewAsType(source, R.id.number_picker_holder, "field 'numberPickerHolder'", LinearLayout.class);
    target.filterScroll = Utils.findRequiredViewAsType(source, R.id.filter_scroll, "field 'filterScroll'", ScrollView.class);
    target.filterView = Utils.findRequiredViewAsType(source, R.id.filter_view, "field 'filterView'", RelativeLayout.class);
    target.applyFilterButton = Utils.findRequiredViewAsType(source, R.id.apply_filter_button, "field 'applyFilterButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterFragment target = this.target;
    // The target is read and nulled before any field is touched, so a repeated unbind fails here
    // instead of clearing a fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distanceSeekbar = null;
    target.onlineSpinner = null;
    target.lookingForSpinner = null;
    target.identitySpinner = null;
    target.statusSpinner = null;
    target.ageRangeSpinner = null;
    target.hairColorSpinner = null;
    target.ethnicitySpinner = null;
    target.genderSpinner = null;
    target.heightSpinner = null;
    target.numberPickerMin = null;
    target.numberPickerMax = null;
    target.numberPickerHolder = null;
    target.filterScroll = null;
    target.filterView = null;
    target.applyFilterButton = null;
  }
}
