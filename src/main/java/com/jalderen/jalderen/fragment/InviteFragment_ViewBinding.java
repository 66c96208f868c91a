/*
 * Looks up each view that InviteFragment marks with @BindView in the inflated layout and stores it
 * in that field; unbind clears the fields again. ButterKnife.bind(this, mView) in InviteFragment
 * is what creates this binding.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;

public class InviteFragment_ViewBinding implements Unbinder {
  private InviteFragment target;

  /**
   * Every lookup is required: a missing ID, or a view of another type for the typed lookups, fails
   * at bind time with the quoted field name in the message.
   */
  @UiThread
  public InviteFragment_ViewBinding(InviteFragment target, View source) {
    this.target = target;

    target.mContactSearchEditText = Utils.findRequiredViewAsType(source, R.id.contact_search_edit_text, "field 'mContactSearchEditText'", EditText.class);
    target.mContactListView = Utils.findRequiredViewAsType(source, R.id.contact_list_view, "field 'mContactListView'", RecyclerView.class);
    target.railView = Utils.findRequiredView(source, R.id.fast_scroll_rail, "field 'railView'");
    target.sendInviteButton = Utils.findRequiredViewAsType(source, R.id.send_invite_button, "field 'sendInviteButton'", Button.class);
    target.mProgressBar = Utils.findRequiredView(source, R.id.loading_contacts_progress_bar, "field 'mProgressBar'");
    target.mListHolder = Utils.findRequiredView(source, R.id.contact_recycler_holder, "field 'mListHolder'");
    target.progressBarLabel = Utils.findRequiredViewAsType(source, R.id.progress_bar_label, "field 'progressBarLabel'", TextView.class);
    target.loadingIndicator = Utils.findRequiredViewAsType(source, R.id.progress_bar_circle, "field 'loadingIndicator'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding twice throws. The target reference is dropped first, then each bound field is set
    // to null so the fragment no longer holds the views.
    InviteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactSearchEditText = null;
    target.mContactListView = null;
    target.railView = null;
    target.sendInviteButton = null;
    target.mProgressBar = null;
    target.mListHolder = null;
    target.progressBarLabel = null;
    target.loadingIndicator = null;
  }
}
