/*
 * Connects the edit fragment's row and button fields to views in the inflated root, and clears
 * them again on unbind. The constructor runs when ButterKnife.bind is called on the fragment. Each
 * lookup finds a view by id and casts it to the field's type, and ButterKnife's Utils fails if the
 * view is missing or of another type. The root field mView is not handled here; onCreateView
 * assigns it.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
    private EditProfileFragment target;

    @UiThread
    public EditProfileFragment_ViewBinding(EditProfileFragment target, View source) {
        this.target = target;

        // Each field is filled from the same root view, so all these ids must exist in
        // fragment_edit_profile.
        target.lookingForEdit = Utils.findRequiredViewAsType(source, R.id.looking_for_edit, "field 'lookingForEdit'", LinearLayout.class);
        target.identityEdit = Utils.findRequiredViewAsType(source, R.id.identity_edit, "field 'identityEdit'", LinearLayout.class);
        target.statusEdit = Utils.findRequiredViewAsType(source, R.id.status_edit, "field 'statusEdit'", LinearLayout.class);
        target.showAgeSwitch = Utils.findRequiredViewAsType(source, R.id.show_age_switch, "field 'showAgeSwitch'", LinearLayout.class);
        target.hairColorEdit = Utils.findRequiredViewAsType(source, R.id.hair_color_edit, "field 'hairColorEdit'", LinearLayout.class);
        target.ethnicityEdit = Utils.findRequiredViewAsType(source, R.id.ethnicity_edit, "field 'ethnicityEdit'", LinearLayout.class);
        target.heightEdit = Utils.findRequiredViewAsType(source, R.id.height_edit, "field 'heightEdit'", LinearLayout.class);
        target.genderEdit = Utils.findRequiredViewAsType(source, R.id.gender_edit, "field 'genderEdit'", LinearLayout.class);
        target.updateProfileButton = Utils.findRequiredViewAsType(source, R.id.update_profile_button, "field 'updateProfileButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditProfileFragment target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, which is what makes a repeated call detectable
        // above.
        this.target = null;

        target.lookingForEdit = null;
        target.identityEdit = null;
        target.statusEdit = null;
        target.showAgeSwitch = null;
        target.hairColorEdit = null;
        target.ethnicityEdit = null;
        target.heightEdit = null;
        target.genderEdit = null;
        target.updateProfileButton = null;
    }
}
