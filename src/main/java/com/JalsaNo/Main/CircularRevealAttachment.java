/*
 * Binds the attachment button and its option buttons from the activity's layout, and toggles a
 * reveal panel with a circular animation when the attachment button is clicked. Each option click
 * hides the panel at once and calls the matching IMediaOperation callback with the textDialogId
 * given to the constructor. The hidden flag is the state shared between clicks and animations: it
 * turns false once a reveal starts and true only when a hide finishes. When
 * JalsaNoMain.packageName equals one excluded package, the attachment button and media options are
 * kept hidden.
 */
package com.JalsaNo.Main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class CircularRevealAttachment implements View.OnClickListener{


    /**
     * Decides whether the next toggle reveals (true) or hides (false) the panel.
     */
    private boolean hidden = true;

    private ImageView  mAttachMedia;
    private LinearLayout shareMediaOptions;
    private LinearLayout shareLocationOption;

    private LinearLayout mRevealView;
    private ImageView  mCameraImageBtn,mCameraVideoBtn,location_btn,mAddPhoto;
    private AppCompatActivity activity;
    private IMediaOperation mediaOperation;
    /**
     * Passed unchanged to every IMediaOperation callback.
     */
    private int textDialogId=0;


    /**
     * Views are looked up at once, so the activity's content view must already be set.
     */
    public CircularRevealAttachment(AppCompatActivity activity, IMediaOperation mediaOperation,int textDialogId)
    {
      this.activity = activity;
      this.mediaOperation  =mediaOperation;
      this.textDialogId = textDialogId;
        initViews();
    }

    private void hideRevealView() {
        // Acts only when the panel is visible: hides it without animation and resets hidden so the
        // next attach click reveals again.
        if (mRevealView.getVisibility() == View.VISIBLE) {

            mRevealView.setVisibility(View.GONE);

            hidden = true;
        }
    }


    private void initViews() {
        mAttachMedia = (ImageView) activity.findViewById(R.id.attach_media);
        shareMediaOptions = (LinearLayout) activity.findViewById(R.id.shareMediaOptions);
        shareLocationOption = (LinearLayout) activity.findViewById(R.id.shareLocationOption);
        // The location option is always shown; the attach button depends on the package name, and
        // the media options also need canSendMedia.
        shareLocationOption.setVisibility(View.VISIBLE);
        if (!JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")){
            mAttachMedia.setVisibility(View.VISIBLE);
        }else {
            mAttachMedia.setVisibility(View.GONE);
        }

        if(UserAccessRightsProvider.getMediaEnable().canSendMedia()  && !JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")){
            shareMediaOptions.setVisibility(View.VISIBLE);
        }else {
            shareMediaOptions.setVisibility(View.GONE);
        }

        mRevealView =  activity.findViewById(R.id.reveal_items);
        // The panel starts gone, matching hidden = true.
        mRevealView.setVisibility(View.GONE);

        mCameraImageBtn =  activity.findViewById(R.id.camera_img_btn);
        mCameraVideoBtn =activity.findViewById(R.id.camera_video_btn);
        location_btn =  activity.findViewById(R.id.location_btn);
        mAddPhoto =  activity.findViewById(R.id.gallery_img_btn);
        mCameraImageBtn.setOnClickListener( this);
        mCameraVideoBtn.setOnClickListener(this);
        location_btn.setOnClickListener( this);
        mAddPhoto.setOnClickListener(this);
        // All five buttons share onClick, which tells them apart by view id.
        mAttachMedia.setOnClickListener(this);


    }

    private void prepareMediaAnimation() {
        // The centre x is the sum of the left and right edges and y is the top edge; the radius is
        // the larger side, e.g. a 400×120 panel gives 400.
        int cx = mRevealView.getLeft() + mRevealView.getRight();
        int cy = mRevealView.getTop();
        int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
        // Below Lollipop the library animator is used, with a 700 ms accelerate-decelerate curve.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(700);

            // Built from the same animator, so the hide runs from the full radius back to 0.
            SupportAnimator animator_reverse = animator.reverse();

            if (hidden) {
                // Made visible before starting so the reveal is drawn.
                mRevealView.setVisibility(View.VISIBLE);
                animator.start();

            } else {
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        mRevealView.setVisibility(View.GONE);
                        hidden = true;
                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                animator_reverse.start();
                // hidden is set once the reverse animation ends
                return;
            }
        } else {
            if (hidden) {
                // The platform animator grows from 0 to radius to reveal and shrinks from radius
                // to 0 to hide, at its default duration.
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, radius);
                mRevealView.setVisibility(View.VISIBLE);
                anim.start();

            } else {
                Animator anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mRevealView.setVisibility(View.GONE);
                        hidden = true;
                    }
                });
                anim.start();
                // hidden is set once the hide animation ends
                return;
            }
        }
        // Reached only after a reveal has started.
        hidden = false;
    }


    /**
     * Shows the button only when asked and the package is not excluded; does nothing if the view
     * was not found.
     */
    public void changeAttachmentVisibilty(boolean visible){
        if (visible && !JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")){
            if (mAttachMedia == null){
                return;
            }
            mAttachMedia.setVisibility(View.VISIBLE);
        }else {
            if (mAttachMedia == null){
                return;
            }
            mAttachMedia.setVisibility(View.GONE);
        }
    }

    public void changeMediaAttachmentVisibilty(boolean visible){
        // Unlike initViews, canSendMedia is not checked here, so the caller decides.
        if (visible && !JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")){
            if (shareMediaOptions == null){
                return;
            }
            shareMediaOptions.setVisibility(View.VISIBLE);
        }else {
            if (shareMediaOptions == null){
                return;
            }
            shareMediaOptions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_img_btn:
                // Each option closes the panel first, without animation, before handing off.
                hideRevealView();
                mediaOperation.onCameraButtonPressed(textDialogId,MediaUtils.MediaType.IMAGE);
                break;
            case R.id.camera_video_btn:
                hideRevealView();
                mediaOperation.onCameraButtonPressed(textDialogId,MediaUtils.MediaType.VIDEO);
                break;

            case R.id.location_btn:
                hideRevealView();
                mediaOperation.onLocationButtonPressed(textDialogId);
                break;

            case R.id.gallery_img_btn: {
                hideRevealView();
                mediaOperation.onGalleryButtonPressed(textDialogId);
                break;
            }

            case R.id.attach_media:
                prepareMediaAnimation();
                break;
        }
    }


    /**
     * Implemented by the caller; every id it receives is the textDialogId.
     */
    public interface IMediaOperation{
     void onCameraButtonPressed(int id, MediaUtils.MediaType mediaType);
     void onLocationButtonPressed(int id);
     void onGalleryButtonPressed(int id);
    }

    /**
     * Toggles the panel as an attach click would, except for the excluded package.
     */
    public void swapRevealViewVisibility(){
        if (!JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")){
            prepareMediaAnimation();
        }
    }

}
