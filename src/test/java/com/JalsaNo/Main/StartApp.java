/*
 * Starts the app from its launcher intent, through the splash and, where needed, the permission
 * screen, to the main screen, then runs optional scenarios chosen by system properties and prints
 * each screen through AppRun.print. The services it can start (self-registration, the Archiver,
 * the keep-alive peer) are started before the app, and each is stopped after its own scenarios.
 * The scenarios run in a fixed order on one main screen and one core, so each sees what earlier
 * ones left behind: deliveries kept for member 1002, sign-outs, and the user switch made in logs.
 * Nothing is asserted; waits that time out are ignored and the run goes on.
 */
package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import archiver.Archiver;

/**
 * The start command (README): the app from its launcher to the main screen, printing each screen.
 * Not a test: surefire leaves it out unless it is named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Each optional service below is created only when its property is true; otherwise its
        // variable stays null and its later step is skipped.
        AppRun run = new AppRun();
        // -Dptt.selfreg=true: a first start against the self-registration stand-in (WS_ADDRESS)
        SelfRegRun reg = Boolean.getBoolean("ptt.selfreg") ? new SelfRegRun() : null;
        // -Dptt.archiver=true: the Archiver stand-in at the core's "archiver" address
        Archiver archiver = Boolean.getBoolean("ptt.archiver") ? Archiver.start() : null;
        // -Dptt.keepalive=true: the keep-alive peer at the core's keepAlive address
        keepalive.KeepAlivePeer peer = Boolean.getBoolean("ptt.keepalive") ? keepalive.KeepAlivePeer.start() : null;
        // -Dptt.user=... -Dptt.password=... [-Dptt.server=...]: credentials stored by an earlier session
        if (System.getProperty("ptt.user") != null) {
            // Written before the splash runs, so the app starts with credentials already stored.
            // The password defaults to empty and the server to 127.0.0.1.
            run.storeCredentials(System.getProperty("ptt.user"), System.getProperty("ptt.password", ""),
                    System.getProperty("ptt.server", "127.0.0.1"));
        }
        // -Dptt.device=true on a fresh install: the operator's SMS brings the credentials; the
        // server setting points at this machine
        boolean smsSignIn = Boolean.getBoolean("ptt.device") && System.getProperty("ptt.user") == null;
        // Only the server address is stored here; the credentials arrive later in the SMS.
        if (smsSignIn) {
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE).edit()
                    .putString("ip", System.getProperty("ptt.server", "127.0.0.1")).commit();
        }
        // The splash leads either to the permission screen or straight to the main screen, and
        // only the first needs the extra step.
        Intent next = run.splash();
        if (next.getComponent().getClassName().equals(MTPermissionActivity.class.getName())) {
            next = run.permissionScreen(next);
        }
        JalsaNoMain main = run.main(next);
        if (reg != null) {
            // Walks the registration on the main screen that was just started, using a ten-digit
            // number, then stops the hola service, which no later step uses.
            reg.walk("3001001001");
            reg.hola.stop();
        }
        if (smsSignIn) {
            System.out.println("== the operator's SMS arrives: getwml.aspx?uname=ana&pwd=ana-1001");
            // Sent only after the main screen exists.
            DeviceRun.smsArrives("2525", "getwml.aspx?uname=ana&pwd=ana-1001");
        }
        // Waits for a finished sign-in showing the online state, or for the sign-in dialog when
        // none happens. The result is ignored, so after 10 s the run goes on either way.
        AppRun.waitFor(() -> MTService.isCoreSigninSuccess && main.getStateText().toString().startsWith(main.getString(R.string.UI_STATE_CONNECTED_ONLINE))
                || main.signInDialog != null, 10000);
        AppRun.print("Main", main);
        System.out.println("  service started: " + (MTService.theInst != null) + ", core initialised: " + MTService.isCoreInitSuccess);
        // -Dptt.talk=true: pick the second group, hold the PTT button, then hear another member
        if (Boolean.getBoolean("ptt.talk")) talk(main);
        // -Dptt.calls=true: private calls out and in, a missed call and an alert
        if (Boolean.getBoolean("ptt.calls")) calls(main);
        // -Dptt.sos=true: SOS from the keys and the menu, another member's SOS, man-down
        if (Boolean.getBoolean("ptt.sos")) sos(main);
        // -Dptt.position=true: another member asks for the position, once and by tracking
        if (Boolean.getBoolean("ptt.position")) position();
        // -Dptt.bluetooth=true: a PTT headset and an SPP PTT button drive the PTT
        if (Boolean.getBoolean("ptt.bluetooth")) bluetooth(main);
        // -Dptt.device=true: the device's broadcasts, network, cell, airplane mode and alarms
        if (Boolean.getBoolean("ptt.device")) device(main);
        // -Dptt.bursts=true: a talk and a heard burst in the burst log: play, mark, delete
        if (Boolean.getBoolean("ptt.bursts")) bursts(main);
        // -Dptt.logs=true: the detail log of a talk, and a new file for a second user
        if (Boolean.getBoolean("ptt.logs")) logs(main);
        // -Dptt.crash=true: an uncaught exception in a background thread
        if (Boolean.getBoolean("ptt.crash")) crash(main);
        // -Dptt.text=true: texts to a group and to an offline member, one received, an empty one
        if (Boolean.getBoolean("ptt.text")) text(main);
        // Runs after all the scenarios above, and it ends with the user signed out, so the
        // Archiver and rotate steps start from that state.
        if (peer != null) {
            keepAlive(main, peer);
            peer.stop();
        }
        if (archiver != null) {
            archiver(main, archiver);
            // -Dptt.media=true (with -Dptt.archiver=true): media messages out and in
            if (Boolean.getBoolean("ptt.media")) media(main, archiver);
            // -Dptt.kiosk=true (with -Dptt.archiver=true): the allowed applications and the watchdog
            if (Boolean.getBoolean("ptt.kiosk")) kiosk(main, archiver);
            // -Dptt.update=true (with -Dptt.archiver=true): a newer version on the Archiver is downloaded and installed
            if (Boolean.getBoolean("ptt.update")) update(main, archiver);
            // Stopped only after media, kiosk and update, which all use the same Archiver.
            archiver.stop();
        }
        // -Dptt.rotate=true: the signed-in screen is turned, and the rebuilt one talks
        if (Boolean.getBoolean("ptt.rotate")) {
            // turn rebuilds the main screen; from here on the new instance is used, not main.
            JalsaNoMain turned = run.turn();
            AppRun.print("The screen turned", turned);
            // groupList is static on JalsaNoMain, while contactsVector is read from the rebuilt
            // instance.
            System.out.println("  scrolled, the lists hold: " + JalsaNoMain.groupList.stream().map(RowData::getName).collect(java.util.stream.Collectors.toList())
                    + " and " + turned.contactsVector.stream().map(RowData::getName).collect(java.util.stream.Collectors.toList()));
            holdPTT(turned);
        }
    }

    /**
     * Waits up to 10 s for the sync to leave three marks: the splash image, the kiosk file, and an
     * unread count for 1003. It then prints what came of the sync. Without a token it prints only
     * the requests and returns. With a token it prints the toolbar colour, the kiosk file and its
     * decryption, and the Dispatch history, then opens the contact at row 3 and waits for the
     * delete request.
     */
    private static void archiver(JalsaNoMain main, Archiver archiver) {
        android.content.SharedPreferences prefs = main.getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE);
        java.io.File splash = new java.io.File(main.getExternalFilesDir("JalsaNo"), "splash.png");
        java.io.File kiosk = main.getFileStreamPath("kiosk_scure.json");
        // The wait may time out; the method goes on in any case.
        AppRun.waitFor(() -> splash.exists() && kiosk.exists() && main.getUnreadCount(1003) > 0, 10000);
        if (prefs.getString("archiver_token", "").isEmpty()) {
            AppRun.print("Archiver (no token)", main);
            System.out.println("  the stand-in was asked: " + archiver.requests());
            return;
        }
        AppRun.print("Archiver synced", main);
        android.graphics.drawable.Drawable bar = main.findViewById(R.id.toolbar).getBackground();
        // The mask drops the alpha byte, so an opaque 0xFF336699 prints as #336699. A background
        // that is not a ColorDrawable is printed as it is.
        System.out.println("  token: " + !prefs.getString("archiver_token", "").isEmpty() + "; toolbar colour: "
                + (bar instanceof android.graphics.drawable.ColorDrawable ? String.format("#%06X", 0xFFFFFF & ((android.graphics.drawable.ColorDrawable) bar).getColor()) : bar)
                + "; splash image: " + splash.length() + " bytes");
        String stored = read(kiosk);
        // Tells whether the plain package name appears in the stored text, and prints what Crypt
        // decrypts next to it.
        System.out.println("  kiosk_scure.json: " + stored.length() + " characters, names com.example.maps in clear: " + stored.contains("com.example.maps")
                + "; decrypted: " + new com.JalsaNo.Security.Crypt().getDecrypt(main));
        System.out.println("  the stand-in was asked: " + archiver.requests());
        AppRun.openDialog(main, R.id.groupList, "Dispatch", 0);
        AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 2, 5000);
        AppRun.print("Dispatch history", main);
        AppRun.openDialog(main, R.id.contactList, "Carla Diaz", 3);
        // The last request is printed once the delete request has been seen.
        AppRun.waitFor(() -> archiver.requests().contains("DELETE /deleteChat"), 5000);
        System.out.println("== Carla's chat erased; the stand-in was asked: " + archiver.requests().get(archiver.requests().size() - 1));
    }

    /**
     * Media in the Field Team group: a gallery photo and a camera video are sent and uploaded, a
     * photo sent by member 1002 through the Archiver is downloaded, shown and tapped, and a 61 MB
     * file fails to upload. Each step waits on the last row of the messages adapter.
     */
    private static void media(JalsaNoMain main, Archiver archiver) throws Exception {
        MediaRun.installGallery();
        AppRun.openDialog(main, R.id.groupList, "Field Team", 0);
        main.findViewById(R.id.attach_media).performClick();
        AppRun.print("Attach pressed in Field Team", main);
        main.findViewById(R.id.gallery_img_btn).performClick();
        java.io.File photo = MediaRun.photo("site.jpg", 600);
        MediaRun.pick(main, photo);
        // lastRow is tested for null first, because the list may still be empty when the wait
        // starts.
        AppRun.waitFor(() -> lastRow(main) != null && lastRow(main).media_status == MediaUtils.MEDIA_UPLOAD_SUCCESSFULLY && lastRow(main).iMessageStatus == 3, 20000);
        AppRun.print("A " + photo.length() / 1024 + " KB photo from the gallery", main);
        // The path the test expects for the compressed copy: compressImg, then the hex form of the
        // hash of the photo's absolute path, then the file name.
        java.io.File compressed = new java.io.File(main.getExternalFilesDir("JalsaNo"), "compressImg/" + Integer.toHexString(photo.getAbsolutePath().hashCode()) + "/site.jpg");
        // The last delivery kept for member 1002 is the one just sent.
        System.out.println("  compressed to " + compressed.length() / 1024 + " KB; the stand-in holds the upload: " + archiver.requests().contains("POST /uploadMedia")
                + "; Beto got: " + mtcore.Core.delivered(1002).get(mtcore.Core.delivered(1002).size() - 1).text);
        main.findViewById(R.id.attach_media).performClick();
        main.findViewById(R.id.camera_video_btn).performClick();
        MediaRun.recordVideo(main);
        // The longest wait in this class, 60 s, covers compressing and uploading the video.
        AppRun.waitFor(() -> lastRow(main).message.endsWith(".mp4") && lastRow(main).media_status == MediaUtils.MEDIA_UPLOAD_SUCCESSFULLY, 60000);
        AppRun.print("A video from the camera, compressed by ffmpeg", main);
        // The message holds a first line and then the file path, so the text after the first
        // newline is taken as the path: "x\n/p/v.mp4" gives "/p/v.mp4". With no newline, indexOf
        // gives -1, plus 1 is 0, and the whole message is used.
        java.io.File video = new java.io.File(lastRow(main).message.substring(lastRow(main).message.indexOf('\n') + 1));
        System.out.println("  recorded " + video.length() + " bytes, compressed " + new java.io.File(main.getExternalFilesDir("JalsaNo"), "compressImg/" + video.getName()).length() + " bytes");

        byte[] bytes = java.nio.file.Files.readAllBytes(MediaRun.photo("gate.jpg", 300).toPath());
        // The Archiver returns a key for the stored bytes, and the incoming message carries that
        // key as media_key.
        String key = archiver.putMedia(bytes);
        // A JSON message with the key, the file name and server id 77; the download is later
        // looked for as 77_gate.jpg.
        mtcore.Core.memberSendsText(1002, 5002, new org.json.JSONObject().put("media_key", key).put("file_name", "gate.jpg").put("ServerMessageId", "77").toString());
        AppRun.waitFor(() -> lastRow(main).isIncoming, 5000);
        AppRun.print("Beto sent a photo", main);
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.rvDialogs);
        // The last adapter position holds the incoming photo.
        android.view.View row = rows.findViewHolderForAdapterPosition(main.getMessagesAdapter().getItemCount() - 1).itemView;
        row.findViewById(R.id.inDownloadIcon).performClick();
        AppRun.waitFor(() -> lastRow(main).media_status == MediaUtils.MEDIA_DOWNLOAD_SUCCESSFULLY, 10000);
        AppRun.print("Downloaded", main);
        // The saved file is expected under Downloads/JalsaNo/hs, with the server id in front of
        // the file name.
        java.io.File got = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "JalsaNo/hs/77_gate.jpg");
        // Looked up again on every call, so it always reads the view holder bound at that moment.
        java.util.function.Supplier<android.widget.ImageView> image = () -> rows.findViewHolderForAdapterPosition(main.getMessagesAdapter().getItemCount() - 1).itemView.findViewById(R.id.InImageId);
        AppRun.waitFor(() -> image.get().getDrawable() != null, 5000);
        android.widget.ImageView shown = image.get();
        System.out.println("  saved " + got.length() + " of " + bytes.length + " bytes, same content: " + java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(got.toPath()))
                + "; Glide shows: " + shown.getDrawable());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop just above drained the activities started earlier, so the next one seen is the
        // one this tap starts.
        shown.performClick();
        // peek leaves the intent in the queue for the get that prints it.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        System.out.println("== Photo tapped: " + shadowOf(main).getNextStartedActivity());

        java.io.File huge = new java.io.File(photo.getParentFile(), "huge.jpg");
        // Four header bytes are written, then the file is stretched to 61 × 1024 × 1024 =
        // 63,963,136 bytes without writing the rest.
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(huge, "rw")) {
            f.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0});
            f.setLength(61L * 1024 * 1024);
        }
        main.findViewById(R.id.attach_media).performClick();
        main.findViewById(R.id.gallery_img_btn).performClick();
        MediaRun.pick(main, huge);
        // Matching on the file name keeps an earlier row from satisfying the wait for the failed
        // upload.
        AppRun.waitFor(() -> lastRow(main).message.endsWith("huge.jpg") && lastRow(main).media_status == MediaUtils.MEDIA_UPLOAD_FAILURE, 20000);
        AppRun.print("A 61 MB file from the gallery", main);
    }

    /**
     * The allowed-applications flow. With three apps installed, the applications sheet is opened
     * and its first entry is tapped. The Archiver's list is then emptied and the home lock is
     * expected to drop, and a one-entry list brings the lock back. Last, alarm 33 is started on
     * AlarmManagerUI, and the StatsManager checks run with another app in front and the overlay
     * permission off.
     */
    private static void kiosk(JalsaNoMain main, Archiver archiver) throws Exception {
        KioskRun.install("com.example.maps=Maps", "com.example.camera=Camera", "com.example.game=Game");
        System.out.println("== Installed: Maps, Camera, Game; the organisation allows Maps and Camera; home-locked: " + JalsaNoMain.isDeviceHomeLock());
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.kiosk_apps));
        // The condition is never true, so this is a 2.5 s pause before the sheet is read.
        AppRun.waitFor(() -> false, 2500);
        AppRun.print("Applications", main);
        // The sheet is the latest dialog shown.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView apps = sheet.findViewById(R.id.recyclerApp);
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.waitFor(() -> false, 500);
        System.out.println("== Tapped the first; started: " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()
                + "; the sheet is showing: " + sheet.isShowing());

        archiver.setApplications(new org.json.JSONArray());
        // Reconnecting after setApplications; the wait that follows checks that the home lock has
        // changed.
        mtcore.Core.connectToArchiver();
        AppRun.waitFor(() -> !JalsaNoMain.isDeviceHomeLock(), 5000);
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.kiosk_apps));
        AppRun.waitFor(() -> false, 1000);
        android.app.Dialog empty = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("== The organisation emptied its list; home-locked: " + JalsaNoMain.isDeviceHomeLock() + "; the sheet shows:");
        printSnack(empty.getWindow().getDecorView());
        empty.dismiss();

        archiver.setApplications(new org.json.JSONArray("[{\"name\":\"Maps\",\"packageName\":\"com.example.maps\",\"versionName\":\"4.2\"}]"));
        mtcore.Core.connectToArchiver();
        AppRun.waitFor(JalsaNoMain::isDeviceHomeLock, 5000);
        // The intent carries request code 33 and this process's pid.
        Intent alarm33 = new Intent(main, com.JalsaNo.KeepAlive.AlarmManagerUI.class).putExtra("requestCode", 33).putExtra("pid", android.os.Process.myPid());
        // The service is built and started directly, with start id 1.
        org.robolectric.Robolectric.buildService(com.JalsaNo.KeepAlive.AlarmManagerUI.class, alarm33).create().startCommand(0, 1);
        System.out.println("== Alarm 33 with Game in front: this brand has no usage-stats watchdog (isOtherAppUsedStatsListener "
                + com.JalsaNo.branding.BrandingManager.getBranding().isOtherAppUsedStatsListener() + "), so the alarm went to the core");
        KioskRun.inFront("com.example.game");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        // getStatsManager on a fresh StatsManager gives the instance that both checks below use.
        com.JalsaNo.Manager.StatsManager watchdog = new com.JalsaNo.Manager.StatsManager(main).getStatsManager();
        watchdog.checkingOnPermission();
        watchdog.checkKioskApplicationList();
        AppRun.waitFor(() -> false, 2500);
        System.out.println("== The watchdog of a brand that has it, with Game in front and the overlay permission lost; toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; started: " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Only deliveries of kind alarm are printed.
        for (mtcore.Core.Delivery d : mtcore.Core.delivered(1002)) if (d.kind.equals("alarm")) System.out.println("  the core got alarm " + d.text);
    }

    /**
     * Position flow. Member 1002 first asks once, then tracks every 3 s while the phone moves.
     * Tracking is then stopped, and the number of positions that arrive afterwards is printed.
     * Last, another member's position is read back from MTService.gpsDataList.
     */
    private static void position() {
        PositionRun.at(4.711, -74.0721, 12);
        System.out.println("== Position: the phone is at 4.711, -74.0721 (12 m); GPS licence " + MTService.theInst.getSharedPreferences("PTT_PREFS", 0).getBoolean("gps_license", false));
        mtcore.Core.requestPosition(1002, true, 0);
        // While MTService.theInst is null the lookup asks for user 0, so signedInUser is not
        // called before the service exists.
        AppRun.waitFor(() -> mtcore.Core.position(MTService.theInst == null ? 0 : mtcore.Core.signedInUser()) != null, 5000);
        double[] got = mtcore.Core.position(mtcore.Core.signedInUser());
        System.out.println("== Beto asked once; the core got: " + (got == null ? "nothing" : got[0] + ", " + got[1] + ", accuracy " + got[2] + " m"));
        // Without a first answer the tracking part is skipped.
        if (got == null) return;
        // The single request used (true, 0); this call uses (false, 3) for the tracking that the
        // printout below describes as every 3 s.
        mtcore.Core.requestPosition(1002, false, 3);
        AppRun.waitFor(() -> false, 1000);
        PositionRun.at(4.7205, -74.0650, 8);
        AppRun.waitFor(() -> mtcore.Core.position(mtcore.Core.signedInUser())[0] == 4.7205, 8000);
        got = mtcore.Core.position(mtcore.Core.signedInUser());
        System.out.println("== Beto tracks every 3 s; the phone moved; the core got: " + got[0] + ", " + got[1] + "; Beto received " + mtcore.Core.delivered(1002).size() + " positions");
        mtcore.Core.stopTracking();
        AppRun.waitFor(() -> false, 1000);
        // Counted after a 1 s settle, then compared after a 4 s pause, which is longer than one 3
        // s period.
        int before = mtcore.Core.delivered(1002).size();
        AppRun.waitFor(() -> false, 4000);
        System.out.println("== Tracking stopped; positions since: " + (mtcore.Core.delivered(1002).size() - before));
        mtcore.Core.memberPosition(1002, 4.6097, -74.0817);
        AppRun.waitFor(() -> !MTService.gpsDataList.isEmpty(), 5000);
        for (RowGPSData row : MTService.gpsDataList) System.out.println("  the app keeps " + row.userName + " at " + row.latitude + ", " + row.longitude);
    }

    /**
     * Keep-alive flow against the peer. It connects, answers a ping, writes after 235 s of clock,
     * and reconnects after a drop once the 20 s back-off has passed. After a second drop it
     * reconnects at once on a network change. It then signs out, signs in again with push support
     * so that the peer asks for the device token, and signs out once more, which sends r.
     */
    private static void keepAlive(JalsaNoMain main, keepalive.KeepAlivePeer peer) throws Exception {
        peer.waitForClient(10000);
        System.out.println("== Keep-alive: connected " + peer.connected() + ", the peer got user id " + peer.ids());
        // Counted before the ping, so the wait below sees only reports made after it.
        int reports = mtcore.Core.addressReports();
        peer.ping();
        peer.waitFor("k", 5000);
        AppRun.waitFor(() -> mtcore.Core.addressReports() > reports, 3000);
        System.out.println("== Ping: the app answered " + peer.heard() + " and told the core (" + (mtcore.Core.addressReports() - reports) + " address report)");
        // Moving the clock 235 s lets the keep-alive alarm write to the peer.
        AppRun.passTime(235_000);
        peer.waitFor("ab", 5000);
        System.out.println("== 235 s later the keep-alive alarm wrote: " + peer.heard().get(peer.heard().size() - 1));
        peer.drop();
        AppRun.waitFor(() -> false, 1000);
        System.out.println("== The peer dropped the connection; connected: " + peer.connected());
        // 21 s is one more than the 20 s back-off, so the reconnect is due.
        AppRun.passTime(21_000);
        peer.waitForClient(10000);
        System.out.println("== After the 20 s back-off: connected " + peer.connected() + " (connection " + peer.connections() + ", id " + peer.ids().get(peer.ids().size() - 1) + ")");
        peer.drop();
        AppRun.waitFor(() -> false, 1000);
        // A connected Wi-Fi NetworkInfo; the broadcast carrying it is expected to reconnect before
        // any back-off has passed.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        AppRun.waitFor(peer::connected, 10000);
        System.out.println("== Dropped again, then the network changed: connected " + peer.connected() + " at once (connection " + peer.connections() + ")");
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.signOut));
        // The sign-out must close the connection and also bring up the sign-in dialog that the
        // next sign-in uses.
        AppRun.waitFor(() -> !peer.connected() && main.signInDialog != null && main.signInDialog.isShowing(), 5000);
        System.out.println("== Signed out: connected " + peer.connected());
        AppRun.print("Signed out", main);
        // A device with push support: the peer asks for the device token once.
        main.getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE).edit().putBoolean("prefsFcmSupport", true).commit();
        ((android.widget.EditText) main.signInDialog.findViewById(R.id.signInPassword)).setText("ana-1001");
        // Push support was set just above while signed out, so this sign-in sees it.
        main.signInDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(peer::connected, 10000);
        peer.pushHandshake();
        // Waits until any line the peer has heard contains optcode.
        AppRun.waitFor(() -> peer.heard().stream().anyMatch(h -> h.contains("optcode")), 5000);
        System.out.println("== Signed in again on a device with push; the peer got: " + peer.heard().get(peer.heard().size() - 1) + "; connected " + peer.connected());
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.signOut));
        // The unregister line r must be heard and the connection closed.
        AppRun.waitFor(() -> peer.heard().contains("r") && !peer.connected(), 5000);
        System.out.println("== Signed out on the device with push: unregistered (\"r\") " + peer.heard().contains("r") + "; connected " + peer.connected());
    }

    /**
     * A depth-first walk of the view tree that prints every shown TextView with non-empty text;
     * kiosk uses it to print what the emptied sheet displays.
     */
    private static void printSnack(android.view.View v) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0 && v.isShown())
            System.out.println("  " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) printSnack(((android.view.ViewGroup) v).getChildAt(i));
    }

    /**
     * The last message row, or null when the adapter is empty.
     */
    private static com.JalsaNo.Main.IM.RowIMData lastRow(JalsaNoMain main) {
        int n = main.getMessagesAdapter().getItemCount();
        return n == 0 ? null : main.getMessagesAdapter().getItem(n - 1);
    }

    /**
     * The file as UTF-8 text, or the empty string when it cannot be read, such as when it does not
     * exist.
     */
    private static String read(java.io.File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Text flow. Without the IM permission, one message goes to Dispatch and the method returns.
     * Otherwise a message goes to Field Team and the wait is for status 3, then for 4 after member
     * 1002 reads it. A message to an offline member waits for status 1. A text from 1002 is
     * received and his dialog opened, Send is pressed with nothing typed, and a second main screen
     * checks that the Field Team history is still there.
     */
    private static void text(JalsaNoMain main) {
        if (!MTService.mIMPermissionAvailible) {
            AppRun.openDialog(main, R.id.groupList, "Dispatch", 0);
            AppRun.send(main, "Nobody hears this");
            AppRun.print("Sent to Dispatch without the IM service", main);
            return;
        }
        AppRun.openDialog(main, R.id.groupList, "Field Team", 0);
        AppRun.send(main, "Hello team");
        // Exactly one row, the message just sent.
        AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 1 && main.getMessagesAdapter().getItem(0).iMessageStatus == 3, 5000);
        AppRun.print("Sent to Field Team: delivered to Beto (Elena is offline)", main);
        mtcore.Core.memberReadsMessages(1002);
        AppRun.waitFor(() -> main.getMessagesAdapter().getItem(0).iMessageStatus == 4, 5000);
        AppRun.print("Beto read it", main);
        AppRun.openDialog(main, R.id.contactList, "Elena Soto", 2);
        AppRun.send(main, "Are you there?");
        AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 1 && main.getMessagesAdapter().getItem(0).iMessageStatus == 1, 5000);
        AppRun.print("Sent to Elena, who is offline", main);
        mtcore.Core.memberSendsText(1002, 1001, "Call me when you can");
        // The unread count for 1002 reaches one before his dialog is opened.
        AppRun.waitFor(() -> main.getUnreadCount(1002) == 1, 5000);
        AppRun.print("Beto wrote to the user", main);
        AppRun.openDialog(main, R.id.contactList, "Beto Gil", 2);
        AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 1, 5000);
        AppRun.print("Beto's dialog opened", main);
        System.out.println("  the stand-in passed on to Beto: " + mtcore.Core.delivered(1002).get(mtcore.Core.delivered(1002).size() - 1));
        // Pressed with nothing typed in the box.
        main.findViewById(R.id.btnSend).performClick();
        AppRun.print("Send with an empty box", main);
        // A second JalsaNoMain, built and set up by Robolectric, serves as a restart of the
        // screen; it waits for its contacts before opening Field Team.
        JalsaNoMain again = org.robolectric.Robolectric.buildActivity(JalsaNoMain.class).setup().get();
        AppRun.waitFor(() -> again.contactsVector.size() > 0, 5000);
        AppRun.openDialog(again, R.id.groupList, "Field Team", 0);
        AppRun.waitFor(() -> again.getMessagesAdapter().getItemCount() == 1, 5000);
        AppRun.print("Field Team after a restart of the screen", again);
    }

    /**
     * SOS flow, printing each step. It lists the visible menu items, then presses the SOS key and
     * returns early if the key is refused. The dispatcher clears the SOS, the menu entry raises it
     * again, and a key down and up ends it. Member 1002's SOS is accepted and followed by his
     * talk. Last, man-down goes out after the 15 s grace time.
     */
    private static void sos(JalsaNoMain main) {
        android.widget.TextView line = main.findViewById(R.id.txtSos);
        String acked = main.getString(R.string.sos_acked);
        // The menu is created and prepared as the activity would do it, so isVisible reflects what
        // is shown.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        StringBuilder shown = new StringBuilder("== Menu:");
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) shown.append(" [").append(menu.getItem(i).getTitle()).append(']');
        System.out.println(shown + "; the SOS entry (my_sos) is hidden by this brand");
        main.sendOrderedBroadcast(new Intent("com.android.action.SOS"), null);
        String refused = main.getString(R.string.sos_not_supported);
        // Either outcome ends the wait: the acked line or the refusal toast.
        AppRun.waitFor(() -> acked.contentEquals(line.getText()) || refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        if (!acked.contentEquals(line.getText())) {
            AppRun.print("SOS key (refused)", main);
            return;
        }
        AppRun.print("SOS key", main);
        System.out.println("  tones: emergency press " + AppRun.tonePlayed(R.raw.emergency_press) + ", SOS start " + AppRun.tonePlayed(R.raw.sos_start)
                + "; the stand-in relayed: " + mtcore.Core.delivered(1002));
        mtcore.Core.clearSos();
        AppRun.waitFor(() -> line.getText().length() == 0, 5000);
        AppRun.print("The dispatcher cleared the SOS", main);
        System.out.println("  tones: SOS end " + AppRun.tonePlayed(R.raw.sos_end) + ", emergency release " + AppRun.tonePlayed(R.raw.emergency_release));
        // Selected by id, whether or not the prepared menu shows the entry.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.my_sos));
        AppRun.waitFor(() -> acked.contentEquals(line.getText()), 5000);
        AppRun.print("SOS from the menu entry, as a brand that shows it", main);
        // A key down and up while an SOS is active; the wait below expects the line to clear.
        main.sendBroadcast(new Intent("android.intent.action.SOS.down"));
        main.sendBroadcast(new Intent("android.intent.action.SOS.up"));
        AppRun.waitFor(() -> line.getText().length() == 0, 5000);
        AppRun.print("SOS key pressed again: the SOS ends", main);
        main.findViewById(R.id.btnEnd).performClick();
        mtcore.Core.memberSendsSos(1002);
        AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000);
        AppRun.print("Beto raises an SOS", main);
        System.out.println("  tone: incoming SOS " + AppRun.tonePlayed(R.raw.incomingsos));
        // The positive button accepts the incoming SOS dialog.
        AppRun.dialogShowing().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // 3200 zero bytes of audio from 1002 to user 1001.
        mtcore.Core.memberTalks(1002, 1001, new byte[3200]);
        AppRun.waitFor(() -> main.getTalkerText().length() > 0, 5000);
        AppRun.print("Beto talks to the user", main);
        // Waits for the talker line to clear before End is pressed.
        AppRun.waitFor(() -> main.getTalkerText().length() == 0, 5000);
        main.findViewById(R.id.btnEnd).performClick();
        AppRun.manDown();
        AppRun.print("Man-down raised (the SOS waits for the grace time)", main);
        // The full grace time passes, after which the line is expected to show acked.
        AppRun.passTime(15000);
        AppRun.waitFor(() -> acked.contentEquals(line.getText()), 5000);
        AppRun.print("Grace time over", main);
        System.out.println("  the stand-in relayed: " + mtcore.Core.delivered(1002).get(mtcore.Core.delivered(1002).size() - 1));
    }

    /**
     * Private calls. A call out to an online member is ended, and a call out to an offline member
     * is refused with a toast. A call in from 1002 is accepted and ended. A call in from 1003 is
     * abandoned, leaving notification 97. Last, an alert from 1002 vibrates and is then aborted.
     * The End button's enabled state is what each step waits on.
     */
    private static void calls(JalsaNoMain main) {
        android.view.View end = main.findViewById(R.id.btnEnd);
        AppRun.callContact(main, "Beto Gil");
        AppRun.waitFor(end::isEnabled, 5000);
        AppRun.print("Private call to Beto Gil", main);
        end.performClick();
        AppRun.waitFor(() -> !end.isEnabled(), 5000);
        AppRun.print("End pressed", main);
        AppRun.callContact(main, "Elena Soto");
        AppRun.waitFor(() -> main.getString(R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        AppRun.print("Private call to Elena Soto (offline)", main);
        mtcore.Core.memberCalls(1002);
        AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000);
        AppRun.print("Beto calls", main);
        AppRun.dialogShowing().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(end::isEnabled, 5000);
        AppRun.print("Accepted", main);
        end.performClick();
        AppRun.waitFor(() -> !end.isEnabled(), 5000);
        mtcore.Core.memberCalls(1003);
        AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000);
        AppRun.print("Carla calls", main);
        mtcore.Core.memberStopsCalling(1003);
        // Both must hold: the incoming dialog has closed and notification 97 exists.
        AppRun.waitFor(() -> AppRun.dialogShowing() == null && AppRun.notification(97) != null, 5000);
        AppRun.print("Carla gave up", main);
        System.out.println("  notification 97: " + AppRun.notification(97));
        mtcore.Core.memberAlerts(1002);
        AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000);
        AppRun.print("Beto alerts", main);
        System.out.println("  vibrating: " + shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        mtcore.Core.memberStopsAlerting(1002);
        AppRun.waitFor(() -> AppRun.dialogShowing() == null, 5000);
        AppRun.print("Beto's alert aborted", main);
        System.out.println("  notification 97: " + AppRun.notification(97));
    }

    /**
     * PTT from three Bluetooth sources, each pressed and released while the core's recording state
     * is watched: a headset through vendor events, an SPP button sending +PTT=P and +PTT=R, and a
     * BLE button listed in assets/ble_buttons.json. Last, a BLE device not in that list is tried.
     */
    private static void bluetooth(JalsaNoMain main) throws Exception {
        BluetoothRun.boot();
        com.rennotia.blueparrottsdk.BPHeadset headset = com.rennotia.blueparrottsdk.BPSdk.getBPHeadset(main);
        android.bluetooth.BluetoothDevice device = BluetoothRun.headsetConnects();
        System.out.println("== headset " + device.getName() + ": SDK state " + headset.getConnectedState() + " (2 connected); MTService told: " + BluetoothRun.serviceSeesLink());
        BluetoothRun.vendorEvent("PTT", "p");
        AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000);
        AppRun.print("Headset PTT pressed (core recording: " + mtcore.Core.isRecording() + ")", main);
        // A 1 s hold between press and release.
        AppRun.waitFor(() -> false, 1000);
        BluetoothRun.vendorEvent("PTT", "r");
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        AppRun.print("Headset PTT released (core recording: " + mtcore.Core.isRecording() + ")", main);
        // An ACL disconnect for the headset; the SDK state is expected to reach 0.
        BluetoothRun.link(device, android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
        AppRun.waitFor(() -> headset.getConnectedState() == 0, 3000);
        System.out.println("== headset gone: SDK state " + headset.getConnectedState() + "; MTService told: " + BluetoothRun.serviceSeesLink());
        java.io.OutputStream button = BluetoothRun.buttonConnects();
        System.out.println("== button connected: " + com.JalsaNo.Audio.Bluetooth.getBT().getBluetoothConnectedDeviceName());
        button.write("+PTT=P".getBytes());
        AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000);
        AppRun.waitFor(() -> false, 500);
        AppRun.print("Button +PTT=P (core recording: " + mtcore.Core.isRecording() + ")", main);
        AppRun.waitFor(() -> false, 1000);
        button.write("+PTT=R".getBytes());
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        AppRun.waitFor(() -> false, 500);
        AppRun.print("Button +PTT=R (core recording: " + mtcore.Core.isRecording() + ")", main);
        for (mtcore.Core.Delivery d : mtcore.Core.delivered(1002)) {
            // Lists every delivery kept for 1002 so far, not only those from this step.
            System.out.println("  the stand-in kept a " + d.kind + " of " + d.audio.length + " bytes for member 1002");
        }
        android.bluetooth.BluetoothGatt ble = BluetoothRun.bleButtonConnects("00:1A:7D:00:00:03", "PTT-BLE");
        // The first descriptor of the first characteristic of the first service. Notifications
        // count as on when its value equals ENABLE_NOTIFICATION_VALUE.
        android.bluetooth.BluetoothGattDescriptor notify = ble.getServices().get(0).getCharacteristics().get(0).getDescriptors().get(0);
        System.out.println("== BLE button PTT-BLE (in assets/ble_buttons.json): GATT link, services discovered " + ble.getServices().size()
                + ", notifications on: " + java.util.Arrays.equals(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getValue()));
        // Key value 1 here and 0 below; the recording waits around them show which is press and
        // which is release.
        BluetoothRun.bleKey(ble, 1);
        AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000);
        AppRun.print("BLE key pressed (core recording: " + mtcore.Core.isRecording() + ")", main);
        AppRun.waitFor(() -> false, 1000);
        BluetoothRun.bleKey(ble, 0);
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        AppRun.print("BLE key released (core recording: " + mtcore.Core.isRecording() + ")", main);
        // Prints whether a GATT link came back for a device missing from the list.
        System.out.println("== BLE device Fit-Band, not in the list: GATT link " + (BluetoothRun.bleButtonConnects("00:1A:7D:00:00:04", "Fit-Band") != null));
    }

    /**
     * Device events in turn: boot, ringer mode, wired headset, music volume, signal and cell,
     * network loss and return, airplane mode under a different build model, UI alarms, and
     * shutdown. Each is printed with what the core or the stored preferences show afterwards.
     * Shutdown comes last, since it finishes the main screen.
     */
    private static void device(JalsaNoMain main) throws Exception {
        android.content.SharedPreferences prefs = main.getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE);
        android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Boot
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast before the started service is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main.getApplication()).peekNextStartedService();
        AppRun.waitFor(() -> false, 300);
        // Adding 500 rounds to the nearest second: an alarm 9,600 ms ahead gives 10,100 / 1000 =
        // 10 s.
        System.out.println("== boot: deviceRebooted " + prefs.getBoolean("deviceRebooted", false) + "; the main screen opens in "
                + (DeviceRun.mainScreenAlarm() - System.currentTimeMillis() + 500) / 1000 + " s; started " + started.getComponent().getShortClassName());
        // Ringer
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        DeviceRun.broadcast(new Intent(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Silent mode is expected to move the core's user state away from 1, and normal mode to
        // bring it back to 1.
        AppRun.waitFor(() -> mtcore.Core.userState() != 1, 3000);
        AppRun.print("Ringer silent (the core has the user in state " + mtcore.Core.userState() + ")", main);
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        DeviceRun.broadcast(new Intent(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION));
        AppRun.waitFor(() -> mtcore.Core.userState() == 1, 3000);
        AppRun.print("Ringer normal (the core has the user in state " + mtcore.Core.userState() + ")", main);
        // Wired headset
        DeviceRun.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "h2w"));
        // In ACTION_HEADSET_PLUG, state 1 means plugged and 0 means unplugged.
        System.out.println("== headset plugged: wired headset " + JalsaNoMain.isWiredHeadsetAvailable + ", speaker disabled " + prefs.getBoolean("speakerDisabled", false));
        DeviceRun.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("name", "h2w"));
        System.out.println("== headset unplugged: wired headset " + JalsaNoMain.isWiredHeadsetAvailable + ", speaker disabled " + prefs.getBoolean("speakerDisabled", false));
        // Volume
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 3, 0);
        // The volume change alone is not announced; notifying the settings URI tells anything that
        // observes it.
        main.getContentResolver().notifyChange(android.net.Uri.parse("content://settings/system/volume_music_speaker"), null);
        AppRun.waitFor(() -> false, 500);
        AppRun.print("Music volume set to 3 (the service keeps " + MTService.theInst.currentAudioVolume + ")", main);
        // Cell and signal
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) main.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // LTE values are set (RSRP -95, RSSI -70, RSRQ -10, RSSNR 10), and the other technologies
        // keep their defaults.
        shadowOf(tm).setSignalStrength(new android.telephony.SignalStrength(new android.telephony.CellSignalStrengthCdma(), new android.telephony.CellSignalStrengthGsm(),
                new android.telephony.CellSignalStrengthWcdma(), new android.telephony.CellSignalStrengthTdscdma(),
                org.robolectric.shadows.CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRssi(-70).setRsrq(-10).setRssnr(10).build(),
                new android.telephony.CellSignalStrengthNr()));
        android.telephony.gsm.GsmCellLocation cell = new android.telephony.gsm.GsmCellLocation();
        // LAC 12 and cell id 4711.
        cell.setLacAndCid(12, 4711);
        shadowOf(tm).setCellLocation(cell);
        AppRun.waitFor(() -> false, 300);
        System.out.println("== signal and cell: the core's report (strength, base station, cell changes) " + java.util.Arrays.toString(mtcore.Core.cellReport()));
        // Network
        DeviceRun.network(false);
        // Both the core flag and the state text must show the loss, within 6 s.
        AppRun.waitFor(() -> mtcore.Core.isNetworkLost() && main.getStateText().toString().contains(main.getString(R.string.UI_STATE_ERROR_NO_NETWORK)), 6000);
        AppRun.print("Network lost (at the core: " + mtcore.Core.isNetworkLost() + ")", main);
        DeviceRun.network(true);
        AppRun.waitFor(() -> !mtcore.Core.isNetworkLost() && main.getStateText().toString().startsWith(main.getString(R.string.UI_STATE_CONNECTED_ONLINE)), 6000);
        AppRun.print("Network back (at the core: lost " + mtcore.Core.isNetworkLost() + ")", main);
        // Airplane mode, as on a Sonim XP8000 (the SPCC stand-in)
        org.robolectric.shadows.ShadowBuild.setModel("XP8000");
        mtcore.Core.toggleAirplaneMode();
        // The setting is read once it turns on, then read again after a 1.2 s pause.
        AppRun.waitFor(() -> android.provider.Settings.Global.getInt(main.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1, 2000);
        System.out.println("== the core resets the radio: airplane mode " + android.provider.Settings.Global.getInt(main.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0));
        AppRun.waitFor(() -> false, 1200);
        System.out.println("  a second later: airplane mode " + android.provider.Settings.Global.getInt(main.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0));
        org.robolectric.shadows.ShadowBuild.setModel("robolectric");
        // UI alarms: one the core times, and 25, which the app plays itself
        mtcore.Core.startUiAlarm(40, 1000);
        mtcore.Core.startUiAlarm(25, 1500);
        AppRun.waitFor(() -> false, 300);
        AppRun.passTime(2500);
        System.out.println("== UI alarms: back at the core " + mtcore.Core.alarmsBack() + "; the disconnect tone played " + AppRun.tonePlayed(R.raw.dis_connect_tone));
        // Shutdown
        audio.setStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL, 4, 0);
        // The voice-call volume was set to 4 just before, so the printout shows what shutdown
        // stored.
        DeviceRun.broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppRun.waitFor(() -> main.isFinishing(), 3000);
        System.out.println("== shutdown: phone volume kept " + prefs.getInt("PREFS_LOCAL_PHONE_VOLUME", -1) + ", callBrandingArchiver "
                + prefs.getBoolean("callBrandingArchiver", false) + ", the app exits " + main.isFinishing() + ", signed in at the core " + (mtcore.Core.signedInUser() != 0));
    }

    /**
     * Update flow. The Archiver first offers this app's own version, and the APKs found are
     * printed. It then offers 2.14.0, whose APK is expected to be downloaded, notified and handed
     * to the installer, and a package-replaced broadcast is expected to remove it. After that the
     * download site is checked through the menu, once with this build's version code and once with
     * one higher. Last, the core offers an update at the site address.
     */
    private static void update(JalsaNoMain main, Archiver archiver) throws Exception {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "JalsaNo");
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mtcore.Core.connectToArchiver();
        // The condition is never true, so this is a 2 s pause before the folder is listed.
        AppRun.waitFor(() -> false, 2000);
        System.out.println("== the Archiver offers " + BuildConfig.VERSION_NAME + ", this app's version: APKs downloaded " + java.util.Arrays.toString(folder.list((d, f) -> f.endsWith(".apk")))
                + ", update notification " + (shadowOf(nm).getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID) != null));
        archiver.setLatestVersion("2.14.0");
        mtcore.Core.connectToArchiver();
        java.io.File apk = new java.io.File(folder, "2.14.0.apk");
        AppRun.waitFor(() -> apk.exists() && shadowOf(nm).getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID) != null, 10000);
        android.app.Notification n = shadowOf(nm).getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID);
        System.out.println("== the Archiver offers 2.14.0: downloaded " + apk.getName() + " (" + apk.length() + " bytes); notification: "
                + (n == null ? null : n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        // The installer intent is the next started activity.
        Intent installer = shadowOf(main.getApplication()).getNextStartedActivity();
        System.out.println("  handed to the installer: " + (installer == null ? null : installer.getAction() + " " + installer.getType() + " " + installer.getData()));
        main.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Waits for the APK to be removed after the package-replaced broadcast.
        AppRun.waitFor(() -> !apk.exists(), 3000);
        Intent restarted = shadowOf(main.getApplication()).getNextStartedActivity();
        System.out.println("== the package was replaced: the APK is " + (apk.exists() ? "still there" : "removed") + "; started "
                + (restarted == null ? null : restarted.getComponent().getShortClassName()));
        // The download site, where the download_url setting points
        main.getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE).edit().putString(MTConstants.PREFS_DOWNLOAD_URL, archiver.downloadUrl()).commit();
        // download_url was set just above, so this check asks the site.
        checkForUpdates(main);
        String upToDate = main.getString(R.string.up_to_date_version);
        // checkForUpdates reset the toasts, so only a toast from this check can match.
        AppRun.waitFor(() -> upToDate.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        AppRun.print("The site has version code " + BuildConfig.VERSION_CODE + ", this app's", main);
        archiver.setDownloadVersion(BuildConfig.VERSION_CODE + 1);
        checkForUpdates(main);
        // VERSION_CODE + 1 makes the site newer than this build, so a download and an installer
        // start are waited for.
        siteDownload(main, folder, "the site has version code " + (BuildConfig.VERSION_CODE + 1), archiver);
        mtcore.Core.offerUpdate("2.13." + (BuildConfig.VERSION_CODE + 1), archiver.downloadUrl());
        siteDownload(main, folder, "the core offers 2.13." + (BuildConfig.VERSION_CODE + 1) + " at " + archiver.downloadUrl(), archiver);
    }

    /** The menu as this brand shows it, and its "Check for updates". */
    private static void checkForUpdates(JalsaNoMain main) {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        android.view.MenuItem item = menu.findItem(R.id.Check4Update);
        System.out.println("== menu entry \"" + item.getTitle() + "\" shown: " + item.isVisible());
        // Toasts are cleared so that a later wait sees only this check's toast.
        org.robolectric.shadows.ShadowToast.reset();
        main.onOptionsItemSelected(item);
        // Idling the main looper lets the progress dialog appear before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Prints null when the latest dialog is not a ProgressDialog.
        System.out.println("  pressed: " + (progress instanceof android.app.ProgressDialog ? shadowOf((android.app.ProgressDialog) progress).getMessage() : null));
    }

    /** Waits for the installer, prints the site's APK, the notification and what the site was asked, then removes the APK. */
    private static void siteDownload(JalsaNoMain main, java.io.File folder, String what, Archiver archiver) {
        java.io.File apk = new java.io.File(folder, "ClaroPTT.apk");
        Intent[] started = {null};
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes it
        // from the queue, so it has to be saved from the first call that is not null.
        AppRun.waitFor(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null, 10000);
        Intent installer = started[0];
        android.app.Notification n = shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID);
        // Of all requests, only those for /download or below it are printed.
        System.out.println("== " + what + ": downloaded " + apk.getName() + " (" + apk.length() + " bytes); notification: "
                + (n == null ? null : n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))
                + "\n  handed to the installer: " + (installer == null ? null : installer.getAction() + " " + installer.getType() + " " + installer.getData())
                + "\n  the site was asked: " + archiver.requests().stream().filter(r -> r.startsWith("GET /download/") || r.equals("GET /download")).collect(java.util.stream.Collectors.toList()));
        // Deleted so that the next call sees only its own download.
        apk.delete();
    }

    /**
     * Burst log flow. The user talks for 1.5 s and member 1002 sends a burst. The log is then
     * opened and the first burst played. Row 1 is long-pressed with option 0, and row 0 with
     * option 1, which deletes it. The log is shown with the storage shared, and a burst is played
     * again after 1002 talks once more.
     */
    private static void bursts(JalsaNoMain main) {
        main.onPTT();
        AppRun.waitFor(() -> false, 1500);
        main.onPTTRelease();
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        byte[] pcm = new byte[6400];
        // A non-silent pattern: byte i holds the low 8 bits of i × 7, so i = 37 gives 259 & 0xFF =
        // 3.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
        main.findViewById(R.id.btnEnd).performClick();
        // Waits for the core to have no current call before the incoming burst.
        AppRun.waitFor(() -> mtcore.Core.currentCallId() == 0, 3000);
        mtcore.Core.memberTalks(1002, 1001, pcm);
        AppRun.waitFor(() -> false, 3000);
        android.widget.ListView list = BurstLogRun.open(main);
        BurstLogRun.print("Burst log after a talk and Beto's burst", list);
        BurstLogRun.tap(list, 0);
        System.out.println("== tapped the first burst: the player is " + (BurstLogRun.playing(main) ? "playing" : "not playing"));
        AppRun.waitFor(() -> false, 1000);
        BurstLogRun.print("After it played", list);
        BurstLogRun.longPress(list, 1, 0);
        // The dialog left by the long press is dismissed before the log is reopened.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        list = BurstLogRun.open(main);
        BurstLogRun.print("Burst log reopened", list);
        // The file of row 0 is taken before the delete, so its existence can be checked
        // afterwards.
        java.io.File file = main.getBurstLogAdapter().getItem(0).e;
        BurstLogRun.longPress(list, 0, 1);
        System.out.println("== deleted the first burst: " + file.getName() + (file.exists() ? " is still there" : " is gone") + "; toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        BurstLogRun.print("Burst log", list);
        // Shared storage is set only for this one opening, and mounted is restored right after.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_SHARED);
        BurstLogRun.print("Burst log with the storage shared over USB", BurstLogRun.open(main));
        System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        list = BurstLogRun.open(main);
        BurstLogRun.tap(list, 0);
        AppRun.waitFor(() -> false, 1500);
        mtcore.Core.memberTalks(1002, 1001, new byte[6400]);
        AppRun.waitFor(() -> false, 3000);
        list = BurstLogRun.open(main);
        BurstLogRun.print("The remaining burst played, then Beto talks again", list);
        // Picks whichever of the first two rows has the larger b.
        int fresh = main.getBurstLogAdapter().getItem(0).b > main.getBurstLogAdapter().getItem(1).b ? 0 : 1;
        BurstLogRun.tap(list, fresh);
        AppRun.waitFor(() -> false, 2500);
        BurstLogRun.print("His new burst played", list);
    }

    /** The detail log file the app writes now, under Download/JalsaNo/FileLog. */
    private static java.io.File logFile(JalsaNoMain main) {
        // The name comes from _detailLogFileName in preferences plus .txt; with no name stored,
        // the file is just ".txt".
        return new java.io.File(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "JalsaNo/FileLog"),
                main.getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE).getString("_detailLogFileName", "") + ".txt");
    }

    /**
     * A talk and a burst from 1002 are written to the first user's detail log. After a sign-out
     * and a sign-in as the second account, logFile gives a new name, and the first file is checked
     * to still exist.
     */
    private static void logs(JalsaNoMain main) {
        main.onPTT();
        AppRun.waitFor(() -> false, 1000);
        main.onPTTRelease();
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        mtcore.Core.memberTalks(1002, new byte[3200]);
        AppRun.waitFor(() -> false, 2000);
        // The file is taken now, before the user changes.
        java.io.File first = logFile(main);
        System.out.println("== Ana's detail log, " + first.getName() + ":\n" + read(first));
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.signOut));
        AppRun.waitFor(() -> mtcore.Core.signedInUser() == 0 && main.signInDialog != null && main.signInDialog.isShowing(), 5000);
        AppRun.print("Signed out", main);
        ((android.widget.EditText) main.signInDialog.findViewById(R.id.signInUserName)).setText("beto");
        ((android.widget.EditText) main.signInDialog.findViewById(R.id.signInPassword)).setText("beto-1002");
        AppRun.print("Signed out; Beto signs in on this phone", main);
        main.signInDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // From here on the core has user 1002 signed in, and the later scenarios in start see
        // that.
        AppRun.waitFor(() -> mtcore.Core.signedInUser() == 1002, 10000);
        AppRun.waitFor(() -> false, 1000);
        java.io.File second = logFile(main);
        System.out.println("== Beto's detail log, a new file " + second.getName() + " (Ana's is still there: " + first.exists() + "):\n" + read(second));
    }

    /**
     * Has CrashRun throw in a background thread, then prints how the process ended, any crash
     * files, and the time until the relaunch alarm; an alarm time of 0 prints as none.
     */
    private static void crash(JalsaNoMain main) throws InterruptedException {
        String end = CrashRun.crash("Burst decoder failed");
        java.io.File[] files = CrashRun.FOLDER.listFiles();
        System.out.println("== A background thread threw; the handler ended the process with " + end + " (killed: "
                + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()) + "), the main screen finishing: " + main.isFinishing());
        // listFiles gives null when the folder is missing; an empty array is used then.
        for (java.io.File f : files == null ? new java.io.File[0] : files) System.out.println("  crash file " + f.getName() + ":\n" + read(f));
        long at = CrashRun.relaunchAlarm();
        // The same rounding as in device: adding 500 before dividing gives the nearest second.
        System.out.println("  relaunch alarm: the launcher in " + (at == 0 ? "(none)" : (at - System.currentTimeMillis() + 500) / 1000 + " s"));
    }

    /** Holds the PTT button for 1.5 s and prints the bursts the stand-in kept. */
    private static void holdPTT(JalsaNoMain main) {
        android.view.View ptt = main.findViewById(R.id.btnPTT);
        // A down touch at time 0 and an up at 1500 ms, matching the 1.5 s wait between them.
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.waitFor(() -> false, 1500);
        AppRun.print("PTT held", main);
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for recording to stop before the deliveries are listed.
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        for (mtcore.Core.Delivery d : mtcore.Core.delivered(1002)) {
            System.out.println("  the stand-in kept a " + d.kind + " of " + d.audio.length + " bytes for member 1002");
        }
        AppRun.print("PTT released", main);
    }

    /**
     * Selects the group at index 1 and holds PTT, then has member 1002 talk a tone while the bytes
     * written to the app's AudioPlayer tracks are counted.
     */
    private static void talk(JalsaNoMain main) {
        main.on_group_select_changed(1);
        // A return value of 1 from needToShowGroupInBold is what the wait takes as the new
        // selection.
        AppRun.waitFor(() -> main.needToShowGroupInBold(JalsaNoMain.groupList.get(1).getID()) == 1, 5000);
        System.out.println("== picked " + JalsaNoMain.groupList.get(1).getName() + ", active at the core: " + mtcore.Core.activeGroupId());
        holdPTT(main);
        byte[] tone = new byte[8000];
        // 8000 bytes make 4000 16-bit little-endian samples of a 440 Hz sine at 8000 samples per
        // second with amplitude 8000, half a second of sound. Sample 5 is 8000 × sin(2π × 440 × 5
        // / 8000) = 8000 × sin(1.728) ≈ 7901.
        for (int i = 0; i < tone.length / 2; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            tone[2 * i] = (byte) v;
            tone[2 * i + 1] = (byte) (v >> 8);
        }
        int[] played = {0};
        // Only AudioPlayer tracks are counted; the one-element array lets the listener add to the
        // total.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            if (track instanceof com.JalsaNo.Audio.AudioPlayer) played[0] += audio.length;
        });
        mtcore.Core.memberTalks(1002, tone);
        AppRun.waitFor(() -> main.getTalkerText().length() > 0, 5000);
        AppRun.print("Beto talks", main);
        // Waits until at least as many bytes as the tone holds have been played.
        AppRun.waitFor(() -> played[0] >= tone.length, 5000);
        System.out.println("  AudioPlayer played " + played[0] + " bytes; last call-log row: "
                + (MTService.callLogDbAdapter == null ? null : MTService.callLogDbAdapter.getRecentCallLog()));
    }
}
