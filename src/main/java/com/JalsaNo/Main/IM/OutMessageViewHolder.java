/*
 * Binds one outgoing chat row, which shows either styled text or a media thumbnail with upload
 * controls, plus a single delivery-status icon. In both cases the part of the message up to and
 * including "):" is shrunk and set in bold italic. For file messages, bind hands off to
 * showFileMessage, which loads the image and then calls updateMediaLayouts and
 * tryCompressAndUploadMedia in that order. tryCompressAndUploadMedia starts an upload only when
 * the adapter's pending list still holds the message id. Otherwise it restores progress from the
 * listener's disposable map. Link taps in the text open the intent built by getMapMarkerIntent.
 */
package com.JalsaNo.Main.IM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.DisposableWrapper;
import com.JalsaNo.Main.MediaUtils;
import com.JalsaNo.Main.R;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.TextViewLinkHandler;

import java.io.File;
import java.text.Bidi;

public class OutMessageViewHolder extends BaseMessageViewHolder {

    final TextView messageText;
    final ImageView sentIcon;
    final ImageView deliveredIcon;
    final ImageView readIcon;
    final ImageView waitingIcon;
    final ImageView failedIcon;
    final LinearLayout rightLayout;
    final ImageView resendIcon;
    final ImageView mediaImage;
    final ImageView mediaTypeIcon;
    final TextView textImage;
    final ImageView videoIcon;
    final ProgressBar customProgress;
    final ProgressBar uploadProgress;
    final ImageButton cancelButton;
    final ImageButton uploadButton;
    final RelativeLayout mediaWrapper;


    /**
     * Looks up every child view once per holder. The cancel and upload buttons are tagged with the
     * holder itself, so a click can find its row from the view alone. Clicks on those buttons and
     * on the media image are routed to this holder as listener.
     */
    OutMessageViewHolder(View itemView, MessagesAdapter adapter, Context context) {
        super(itemView, adapter, context);
        messageText = (TextView) itemView.findViewById(R.id.OutmessegeId);
        sentIcon = (ImageView) itemView.findViewById(R.id.OutImageSentId);
        deliveredIcon = (ImageView) itemView.findViewById(R.id.OutImageDeliverId);
        readIcon = (ImageView) itemView.findViewById(R.id.OutImageReadId);
        waitingIcon = (ImageView) itemView.findViewById(R.id.OutImageWaitingId);
        failedIcon = (ImageView) itemView.findViewById(R.id.OutImageFailedId);
        rightLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutRight);
        itemView.findViewById(R.id.relativeLayoutRight);
        resendIcon = (ImageView) itemView.findViewById(R.id.resendIcon);
        mediaImage = (ImageView) itemView.findViewById(R.id.OutImageId);
        mediaTypeIcon = (ImageView) itemView.findViewById(R.id.outMediaIcon);
        textImage = (TextView) itemView.findViewById(R.id.OutTextImageId);
        videoIcon = (ImageView) itemView.findViewById(R.id.out_video_ic);
        customProgress = (ProgressBar) itemView.findViewById(R.id.outCustomProgress);
        uploadProgress = (ProgressBar) itemView.findViewById(R.id.outProgress);
        cancelButton = (ImageButton) itemView.findViewById(R.id.outCancel);
        uploadButton = (ImageButton) itemView.findViewById(R.id.outUpload);
        mediaWrapper = (RelativeLayout) itemView.findViewById(R.id.outRLMediaWrapper);
        cancelButton.setTag(this);
        uploadButton.setTag(this);
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        mediaImage.setOnClickListener(this);
    }

    private void bind(RowIMData message, int position) {
        boolean isFileMsg = message.isFilePath;

        SpannableStringBuilder builder;
        if (isFileMsg) {
            String clipMessage = message.message;
            // File messages show only the header, up to and including "):". The path after it is
            // not shown as text. For "Bob (10:02):\n/x/a.jpg" the kept text is "Bob (10:02):". If
            // "):" is missing, indexOf gives -1, so only the first character is kept.
            builder = new SpannableStringBuilder(clipMessage.substring(0, clipMessage.indexOf("):") + 2));
            builder.setSpan(new RelativeSizeSpan(0.7f), 0, builder.length(), 0);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
            builder.setSpan(styleSpan, 0, builder.length(), 0);
        } else {
            // Text messages keep the whole text plus two spaces, and only the prefix up to "):" is
            // styled. The same -1 rule means a message without "):" gets only its first character
            // styled.
            builder = new SpannableStringBuilder(message.message + "  ");
            String compareSt = builder.toString();
            int position1 = compareSt.indexOf("):") + 2;
            builder.setSpan(new RelativeSizeSpan(0.7f), 0, position1, 0);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
            builder.setSpan(styleSpan, 0, position1, 0);
            //handle left to right or right to left text...
            Bidi bidi = new Bidi((builder.toString()), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            if (!bidi.baseIsLeftToRight()) {
                Log.v("PTT", "message.text.length" + " getchats sss " + builder.length());

                // Right-to-left text under 42 characters gets a U+200E left-to-right mark before
                // twelve no-break spaces. Longer right-to-left text and all left-to-right text get
                // a plain space before the same twelve no-break spaces.
                if (builder.length() < 42) {
                    if (builder.length() < 42) {
                        builder.append("\u200e\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0");
                    }
                } else {
                    builder.append(" \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0");
                }

            } else {
                builder.append(" \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0");

            }
        }

        int messageStatus = message.iMessageStatus;
        // Holders are recycled, so every status icon is hidden first. Otherwise an icon from a
        // previously bound message would stay visible. A status outside 0–4 leaves all of them
        // hidden.
        sentIcon.setVisibility(View.GONE);
        deliveredIcon.setVisibility(View.GONE);
        readIcon.setVisibility(View.GONE);
        waitingIcon.setVisibility(View.GONE);
        failedIcon.setVisibility(View.GONE);
        resendIcon.setVisibility(View.GONE);

        switch (messageStatus) {
            case 3: // delivered
                deliveredIcon.setVisibility(View.VISIBLE);
                break;
            case 4: // read
                readIcon.setVisibility(View.VISIBLE);
                break;
            case 0: // waiting
                waitingIcon.setVisibility(View.VISIBLE);
                break;
            case 2: // sent
                sentIcon.setVisibility(View.VISIBLE);
                break;
            case 1: // failed
                // For a failed message already marked as resent, the resend icon takes the place
                // of the failed icon.
                failedIcon.setVisibility(message.isResent? View.GONE : View.VISIBLE);
                resendIcon.setVisibility(message.isResent? View.VISIBLE : View.GONE);

                break;
        }
        rightLayout.setVisibility(View.VISIBLE);

        if (isFileMsg) {
            messageText.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams1 = mediaImage.getLayoutParams();
            // Media is sized from the screen: width is two thirds of screen width and height one
            // third of screen height. A 1080×1920 screen gives 720×640. The caption below gets the
            // same width.
            layoutParams1.width = (int) (adapter.getScreenWidth()/1.5);
            mediaImage.getLayoutParams().height = adapter.getScreenHeight()/3;
            ViewGroup.LayoutParams layoutParams2 = textImage.getLayoutParams();
            layoutParams2.width = (int) (adapter.getScreenWidth()/1.5);
            mediaWrapper.setVisibility(View.VISIBLE);
            textImage.setText(builder);
            showFileMessage(message, position);
        } else {
            mediaWrapper.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(builder);
        }
        // Links are added to messageText even for file messages, where that view is hidden.
        Linkify.addLinks(messageText, Linkify.WEB_URLS);

        // A link tap builds an intent with getMapMarkerIntent. Any exception from starting it, for
        // example no app able to handle it, is reported with a short toast instead of crashing.
        messageText.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                Log.d("PTT", "listDDD Right view clicked message=" + url);
                Intent mapIntent = getMapMarkerIntent(url);
                try {
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.not_allowed, Toast.LENGTH_SHORT).show();

                }


            }


        });
    }

    /**
     * The name passed in is the full file path, and its extension picks the MediaUtils. When no
     * MediaUtils exists for that type, nothing happens and any progress is left untouched.
     */
    private void tryCompressAndUploadMedia(String finalFileName, RowIMData message, int position) {
        MediaUtils.MediaType mediaType = MediaUtils.guessType(finalFileName);
        MediaUtils mediaUtil = MediaUtils.getInstance(mediaType);
        if (mediaUtil == null)
            return;

        long uniqueID = message.msg_id;
        if (adapter.idContainsInPendingList(uniqueID)) {
            // The id is dropped from the pending list before compressing starts, so a later rebind
            // of the same row does not start a second upload.
            adapter.getListPendingUploadItems().remove(uniqueID);
            String path = message.message;
            // The path is the text after the first newline. With no newline, indexOf gives -1 and
            // the whole message is used.
            String filePath = path.substring(path.indexOf("\n") + 1);

            if (canUploadMedia(mediaUtil)) {
                mediaUtil.compressAndSend(findActivity(messageText), filePath,
                        adapter.getTextDialogID(), position, message);
            } else {
                // When canUploadMedia refuses, status 3 is stored and reported to the listener,
                // which is the state where updateMediaLayouts shows the upload button.
                message.media_status = 3;
                uploadButton.setVisibility(View.VISIBLE);
                adapter.getMessageListener().onMediaStateChanged(message.getIdentifier(), message.media_status);
                Toast.makeText(findActivity(messageText), "Only 3 items can be upload parallel", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A row that is not pending but has a tracked disposable is being uploaded already.
            // Its progress bar is refreshed from the wrapper, so a recycled row shows the current
            // percentage.
            if (adapter.getMessageListener().getDisposableItemsMap().containsKey(message.getIdentifier())) {
                DisposableWrapper wrapper = adapter.getMessageListener().getDisposableItemsMap().get(message.getIdentifier());
                int progress = wrapper.getProgress();
                customProgress.setProgress(progress);
            }
        }
    }

    /**
     * The file path is the text after the first newline, and the file name is the part after the
     * last '/'. If the file is gone and its path contains "/hs/", the file of the same name in the
     * "ss" folder under the app's external files directory is loaded instead. For example, a
     * missing ".../hs/a.jpg" becomes "<external files>/ss/a.jpg".
     */
    protected void showFileMessage(final RowIMData message, final int position) {


        String path = message.message;
        String filePath = path.substring(path.indexOf("\n") + 1);
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
        File image = new File(filePath);
        if (!image.exists() && filePath.contains("/hs/")) {
            String thumbnailPath = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME).getAbsolutePath() + "/ss/" + filename;
            image = new File(thumbnailPath);
        }
        MediaUtils.loadMedia(findActivity(messageText), image, mediaImage);
        updateMediaLayouts(message.media_status, filename);
        tryCompressAndUploadMedia(filePath, message, position);
    }

    @Override
    public void bind(RowIMData message) {
        // The row's current adapter position is passed along and reaches compressAndSend.
        // RecyclerView returns NO_POSITION (-1) while the holder is not attached to a position.
        bind(message, getAdapterPosition());
    }

    @Override
    public void setProgress(int progress) {
        // Only the determinate bar is updated, and it is visible only in media status 2.
        customProgress.setProgress(progress);
    }

    @Override
    public void updateMediaLayouts(int mediaStatus, String fileName) {
        MediaUtils.MediaType type = MediaUtils.guessType(fileName);
        boolean isVideoFile = type == MediaUtils.MediaType.VIDEO;
        videoIcon.setVisibility(isVideoFile ? View.VISIBLE : View.GONE);
        switch (mediaStatus) {
            case 0:
                uploadProgress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                customProgress.setVisibility(View.GONE);
                break;
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                customProgress.setVisibility(View.GONE);
                break;
            case 2:
                customProgress.setVisibility(View.VISIBLE);
                uploadProgress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                uploadButton.setVisibility(View.VISIBLE);
                customProgress.setVisibility(View.GONE);
                uploadProgress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                mediaTypeIcon.setVisibility(View.GONE);
                break;
            case 4:
                // The type icon appears only for video files, and never for names ending in ".gif"
                // in any letter case.
                if (isVideoFile && !fileName.toLowerCase().endsWith(".gif"))
                    mediaTypeIcon.setVisibility(View.VISIBLE);
                else
                    mediaTypeIcon.setVisibility(View.GONE);
                customProgress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                uploadProgress.setVisibility(View.GONE);
                break;
        }
        // The cases for 0–2 never touch the type icon or the upload button, so these checks hide
        // both. Otherwise a recycled row could keep them from an earlier status.
        if (mediaStatus == 0 || mediaStatus == 1 || mediaStatus == 2)
            mediaTypeIcon.setVisibility(View.GONE);
        if (mediaStatus == 0 || mediaStatus == 1 || mediaStatus == 2)
            uploadButton.setVisibility(View.GONE);

    }
}
