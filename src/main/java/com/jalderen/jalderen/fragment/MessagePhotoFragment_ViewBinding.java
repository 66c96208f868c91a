/*
 * Binds and releases MessagePhotoFragment's two views for ButterKnife. The constructor finds
 * image_share_button as an ImageView and message_photo_view as a TouchImageView in the given view,
 * failing if either is missing or has another type. unbind nulls both fields.
 */
package com.jalderen.jalderen.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.TouchImageView;

public class MessagePhotoFragment_ViewBinding implements Unbinder {
  private MessagePhotoFragment target;

  @UiThread
  public MessagePhotoFragment_ViewBinding(MessagePhotoFragment target, View source) {
    this.target = target;

    target.imageShareButton = Utils.findRequiredViewAsType(source, R.id.image_share_button, "field 'imageShareButton'", ImageView.class);
    target.messagePhotoView = Utils.findRequiredViewAsType(source, R.id.message_photo_view, "field 'messagePhotoView'", TouchImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagePhotoFragment target = this.target;
    // Clearing target makes unbind one-shot, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageShareButton = null;
    target.messagePhotoView = null;
  }
}
