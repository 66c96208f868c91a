/*
 * Looks up UpdateCredentialsFragment's annotated view fields by ID in its inflated layout and
 * clears them again on unbind. The two switches are not bound here; the fragment finds them inside
 * their rows itself.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class UpdateCredentialsFragment_ViewBinding implements Unbinder {
  private UpdateCredentialsFragment target;

  @UiThread
  public UpdateCredentialsFragment_ViewBinding(UpdateCredentialsFragment target, View source) {
    this.target = target;

    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.name_edit_text, "field 'mNameEditText'", EditText.class);
    target.mUserNameEditText = Utils.findRequiredViewAsType(source, R.id.user_name_edit_text, "field 'mUserNameEditText'", EditText.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'mEmailEditText'", EditText.class);
    target.mBirthDateTextView = Utils.findRequiredViewAsType(source, R.id.birth_date_text_view, "field 'mBirthDateTextView'", TextView.class);
    target.mUpdateCredentialsButton = Utils.findRequiredViewAsType(source, R.id.update_credentials_button, "field 'mUpdateCredentialsButton'", Button.class);
    target.mUnitsSwitchRow = Utils.findRequiredViewAsType(source, R.id.units_switch_row, "field 'mUnitsSwitchRow'", LinearLayout.class);
    target.mEmailSwitchRow = Utils.findRequiredViewAsType(source, R.id.email_switch_row, "field 'mEmailSwitchRow'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateCredentialsFragment target = this.target;
    // Calling unbind a second time throws, because the target reference is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views from a layout that is no longer
    // in use.
    target.mNameEditText = null;
    target.mUserNameEditText = null;
    target.mEmailEditText = null;
    target.mBirthDateTextView = null;
    target.mUpdateCredentialsButton = null;
    target.mUnitsSwitchRow = null;
    target.mEmailSwitchRow = null;
  }
}
