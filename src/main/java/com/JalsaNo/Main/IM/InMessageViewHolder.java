/*
 * Shows one incoming chat message, either as styled text or as a media preview with a caption. For
 * media, bind reads the message id and file name from the message, checks the cache and download
 * files, updates the status through the listener when needed, and sets the icons and progress for
 * the current state. The adapter later pushes progress values through setProgress, and taps on the
 * image, download and cancel views reach the shared click handler.
 */
package com.JalsaNo.Main.IM;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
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
import java.io.IOException;

public class InMessageViewHolder extends BaseMessageViewHolder {
    final TextView leftMessageText;
    final LinearLayout leftLayout;
    final ImageView inImage;
    final TextView imageCaption;
    final ImageView mediaIcon;
    final ImageView downloadIcon;
    final ProgressBar progressBar;
    final ImageView videoIcon;
    final ImageButton cancelButton;
    final RelativeLayout mediaWrapper;

    InMessageViewHolder(View itemView, MessagesAdapter adapter, Context context) {
        super(itemView, adapter, context);
        leftMessageText = itemView.findViewById(R.id.InmessegeId);
        leftLayout = itemView.findViewById(R.id.linearLayoutLeft);
        itemView.findViewById(R.id.relativeLayoutLeft);
        inImage = itemView.findViewById(R.id.InImageId);
        imageCaption = itemView.findViewById(R.id.InTextImageId);
        mediaIcon = itemView.findViewById(R.id.inMediaIcon);
        downloadIcon = itemView.findViewById(R.id.inDownloadIcon);
        progressBar = itemView.findViewById(R.id.inProgress);
        videoIcon = itemView.findViewById(R.id.in_video_ic);
        cancelButton = itemView.findViewById(R.id.inCancel);
        mediaWrapper = itemView.findViewById(R.id.inRLMediaWrapper);

        // The holder is stored as the tag so a click handler can get back to this row from the
        // view.
        downloadIcon.setTag(this);
        cancelButton.setTag(this);

        inImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
    }

    private void handleDownloadingMedia(RowIMData rowIMData) {
        // A recycled row whose item is still tracked in the listener's disposable map gets that
        // download's current progress back right away, not a stale value.
        if (adapter.getMessageListener().getDisposableItemsMap().containsKey(rowIMData.getIdentifier())) {
            DisposableWrapper wrapper = (DisposableWrapper) adapter.getMessageListener().getDisposableItemsMap().get(rowIMData.getIdentifier());
            progressBar.setProgress(wrapper.getProgress());
        }
    }

    protected void loadLocalMedia(RowIMData rowIMData, final int position) {
        try {
            // Takes the text after the first newline, or the whole message if there is none, and
            // splits it into at most three parts: "x_123_my_pic.jpg" gives id "123" and file
            // "my_pic.jpg", because the limit keeps later underscores in the name. Fewer than
            // three parts throws, and the catch below absorbs it.
            String[] s = rowIMData.message.substring(rowIMData.message.indexOf("\n") + 1).split("_", 3);


            String messageId = s[1];


            String fileName = s[2];
            String cacheDir = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME).
                    getAbsolutePath() + "/ss/";
            String cachePath = cacheDir + messageId + "_" + fileName;
            File cacheFile = new File(cachePath);

            String downloadDir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + FileLogManager.APP_FOLDER_NAME)).
                    getAbsolutePath() + "/hs/";
            String downloadPath = downloadDir + messageId + "_" + fileName;
            File downloadFile = new File(downloadPath);
            // If a canonical path falls outside its directory, for example a name with ".."
            // segments, the method returns before changing any view.
            if (!isInsideDir(new File(cacheDir), cacheFile) || !isInsideDir(new File(downloadDir), downloadFile)) {
                return;
            }
            // A row at status 7 whose download file is gone drops to status 5, and the listener is
            // told, so the download icon is shown again.
            if (!downloadFile.exists() && rowIMData.media_status == 7) {
                rowIMData.media_status = 5;
                adapter.getMessageListener().onMediaStateChanged(rowIMData.getIdentifier(), rowIMData.media_status);
            }
            // Layouts are updated before the progress is restored, so the progress bar's
            // visibility already fits the state.
            updateMediaLayouts(rowIMData.media_status, fileName);
            handleDownloadingMedia(rowIMData);
            // Only a row at status 7 with the file present loads from the download path, with the
            // cache file also passed. Every other case loads the cache file alone.
            if (downloadFile.exists() && rowIMData.media_status == 7) {
                MediaUtils.loadMedia(findActivity(leftMessageText), downloadFile, cacheFile, inImage, rowIMData, adapter.getMessageListener());
            } else {
                MediaUtils.loadMedia(findActivity(leftMessageText), cacheFile, inImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void bind(final RowIMData rowIMData) {
        SpannableStringBuilder sb;
        int spanEnd = 0;
        StyleSpan bss;

        // The sender prefix ends at "):". For a file row only that prefix is kept and used as the
        // caption. If "):" is missing, the substring is just the first character.
        if (rowIMData.isFilePath) {
            sb = new SpannableStringBuilder(rowIMData.message.substring(0, rowIMData.message.indexOf("):") + 2));
            sb.setSpan(new RelativeSizeSpan(0.7f), 0, sb.length(), 0);
            bss = new StyleSpan(Typeface.BOLD_ITALIC); //Span to make text bold italic
            spanEnd = sb.length();
        } else {
            sb = new SpannableStringBuilder(rowIMData.message);
            // "Bob (12): hi" has "):" at index 7, so spanEnd is 9 and "Bob (12):" is drawn at 70%
            // size in bold italic. Without "):", indexOf returns -1 and only the first character
            // is styled.
            spanEnd = sb.toString().indexOf("):") + 2;
            sb.setSpan(new RelativeSizeSpan(0.7f), 0, spanEnd, 0);
            bss = new StyleSpan(Typeface.BOLD_ITALIC); //Span to make text bold italic
        }

        sb.setSpan(bss, 0, spanEnd, 0);
        leftLayout.setVisibility(View.VISIBLE);
 // show shared files if we support them
            if (rowIMData.isFilePath) {
                leftMessageText.setVisibility(View.GONE);
                // The preview is sized from the adapter's screen size: a 1080×1920 screen gives a
                // 720-pixel width and a 640-pixel height.
                inImage.getLayoutParams().width = (int) (adapter.getScreenWidth() / 1.5);
                inImage.getLayoutParams().height = adapter.getScreenHeight() / 3;
                imageCaption.getLayoutParams().width = (int) (adapter.getScreenWidth() / 1.5);
                mediaWrapper.setVisibility(View.VISIBLE);
                imageCaption.setText(sb);
                loadLocalMedia(rowIMData, getAdapterPosition());
            } else {
                mediaWrapper.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                leftMessageText.setVisibility(View.VISIBLE);
                leftMessageText.setText(sb);
            }
            // enable clicking on links inside the msg text
            Linkify.addLinks(leftMessageText, Linkify.WEB_URLS);
            leftMessageText.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(final String url) {
                    Log.d("PTT", "listDDD Left urlview clicked=" + url);
                  // Coordinate links open a map app or the browser. If starting the activity
                  // fails, a toast is shown.
                  Intent intent = getMapMarkerIntent(url);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.not_allowed, Toast.LENGTH_SHORT).show();
                    }
                }
            });



    }

    /**
     * The trailing separator stops a sibling such as "/ss2/x" from matching the base "/ss/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void updateMediaLayouts(int state, String name) {
        // The video badge depends only on the file name, whatever the state.
        MediaUtils.MediaType mediaType = MediaUtils.guessType(name);
        videoIcon.setVisibility(mediaType == MediaUtils.MediaType.VIDEO ? View.VISIBLE : View.GONE);
        // Only states 0, 5, 6, 7 and 8 change the four status views. Any other value leaves them
        // as they were on this recycled row.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                mediaIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                break;
            case 5:
            case 8:
                progressBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                mediaIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                break;
            case 6:
                progressBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                mediaIcon.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                break;
            case 7:
                progressBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                // At state 7 the play icon is shown only for video files that are not ".gif".
                // Images and GIFs show no overlay.
                if (mediaType == MediaUtils.MediaType.VIDEO && !name.toLowerCase().endsWith(".gif")) {
                    mediaIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                } else {
                    mediaIcon.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                }
                break;
        }
    }
}
