/*
 * Connects the fragment's six view fields to their views by id when constructed and sets them back
 * to null on unbind. A view that is missing or has the wrong type fails at bind time with a
 * message naming the field, before onCreateView uses any of them.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.TitleView;

public class PhotoChangeFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind clears it, so the binding stops referencing the fragment.
     */
    private PhotoChangeFragment target;

    @UiThread
    public PhotoChangeFragment_ViewBinding(PhotoChangeFragment target, View source) {
        this.target = target;

        target.topImage = Utils.findRequiredViewAsType(source, R.id.top_image, "field 'topImage'", ImageView.class);
        target.editPhotoButton = Utils.findRequiredViewAsType(source, R.id.edit_photo_button, "field 'editPhotoButton'", ImageButton.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.add_photos_grid_view, "field 'gridView'", RecyclerView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleView'", TitleView.class);
        target.topPhotoProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'topPhotoProgressBar'", ProgressBar.class);
        target.completeButton = Utils.findRequiredViewAsType(source, R.id.complete_registration_button, "field 'completeButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoChangeFragment target = this.target;
        // Clearing the target makes a second unbind throw instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topImage = null;
        target.editPhotoButton = null;
        target.gridView = null;
        target.titleView = null;
        target.topPhotoProgressBar = null;
        target.completeButton = null;
    }
}
