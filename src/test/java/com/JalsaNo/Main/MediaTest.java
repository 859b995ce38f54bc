package com.JalsaNo.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.JalsaNo.Main.IM.RowIMData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import archiver.Archiver;

/** Media messages uploaded to and downloaded from the Archiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final AppRun run = new AppRun();
    private Archiver archiver;
    private JalsaNoMain main;

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        archiver = Archiver.start();
        MediaRun.installGallery();
        main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(() -> !main.getSharedPreferences("PTT_PREFS", 0).getString("archiver_token", "").isEmpty(), 10000));
        AppRun.openDialog(main, R.id.groupList, "Field Team", 0);
    }

    @After
    public void stopArchiver() {
        archiver.stop();
    }

    private RowIMData last() {
        return main.getMessagesAdapter().getItemCount() == 0 ? null : main.getMessagesAdapter().getItem(main.getMessagesAdapter().getItemCount() - 1);
    }

    @Test
    public void aPickedPhotoIsCompressedUploadedAndSentAsItsMediaKey() throws Exception {
        File text = new File(MediaRun.photo("site.jpg", 600).getParentFile(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        main.findViewById(R.id.gallery_img_btn).performClick();
        MediaRun.pick(main, text);
        assertEquals(main.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.gallery_img_btn).performClick();
        File photo = new File(text.getParentFile(), "site.jpg");
        MediaRun.pick(main, photo);
        assertTrue(AppRun.waitFor(() -> last() != null && last().media_status == MediaUtils.MEDIA_UPLOAD_SUCCESSFULLY && last().iMessageStatus == 3, 20000));
        List<mtcore.Core.Delivery> got = mtcore.Core.delivered(1002);
        JSONObject sent = new JSONObject(got.get(got.size() - 1).text);
        File compressed = new File(main.getExternalFilesDir("JalsaNo"), "compressImg/" + Integer.toHexString(photo.getAbsolutePath().hashCode()) + "/site.jpg");
        assertArrayEquals(Files.readAllBytes(compressed.toPath()), archiver.media(sent.getString("media_key")));
        assertEquals("site.jpg", sent.getString("file_name"));

        // A photo of the same name from another folder is sent as itself.
        File trip = new File(photo.getParentFile(), "Trip/site.jpg");
        trip.getParentFile().mkdirs();
        Files.move(MediaRun.photo("trip.jpg", 500).toPath(), trip.toPath());
        main.findViewById(R.id.gallery_img_btn).performClick();
        MediaRun.pick(main, trip);
        int before = got.size();
        assertTrue(AppRun.waitFor(() -> mtcore.Core.delivered(1002).size() > before, 20000));
        String second = new JSONObject(mtcore.Core.delivered(1002).get(before).text).getString("media_key");
        assertFalse(Arrays.equals(archiver.media(sent.getString("media_key")), archiver.media(second)));
    }

    @Test
    public void aReceivedPhotoDownloadsResumingWhatAnEarlierDownloadLeft() throws Exception {
        byte[] photo = Files.readAllBytes(MediaRun.photo("gate.jpg", 300).toPath());
        File target = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "JalsaNo/hs/77_gate.jpg");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), new byte[1000]);
        mtcore.Core.memberSendsText(1002, 5002, new JSONObject().put("media_key", archiver.putMedia(photo)).put("file_name", "gate.jpg")
                .put("ServerMessageId", "77").toString());
        assertTrue(AppRun.waitFor(() -> last() != null && last().isIncoming && last().media_status == MediaUtils.MEDIA_READY_DOWNLOAD, 5000));
        RecyclerView rows = main.findViewById(R.id.rvDialogs);
        rows.findViewHolderForAdapterPosition(main.getMessagesAdapter().getItemCount() - 1).itemView.findViewById(R.id.inDownloadIcon).performClick();
        assertTrue(AppRun.waitFor(() -> last().media_status == MediaUtils.MEDIA_DOWNLOAD_SUCCESSFULLY, 10000));
        byte[] expected = photo.clone();
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
    }
}
