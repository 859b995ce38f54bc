package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import com.JalsaNo.Audio.AudioPlayer;

import java.util.List;

/** Talking with the PTT button, and hearing another member's burst. */
@RunWith(RobolectricTestRunner.class)
public class PttTest {
    private final AppRun run = new AppRun();
    private JalsaNoMain main;

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.btnPTT).isEnabled(), 10000));
    }

    @Test
    public void pressTalksToTheActiveGroupAndReleaseSendsTheBurst() {
        RowData muted = new RowData(0, 0, 5001, "Dispatch", 3, true, 0, 1);
        muted.isMute = true;
        JalsaNoMain.sharedPreferences.edit().putString("MuteGroup", new com.google.gson.Gson().toJson(new java.util.Vector<>(List.of(muted)))).commit();
        main.onPTT();
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        assertEquals(1001L, mtcore.Core.currentTalker());
        assertTrue(AppRun.waitFor(() -> main.getTalkerText().length() > 0, 5000));
        AppRun.waitFor(() -> false, 1000);
        main.onPTTRelease();
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording() && !mtcore.Core.delivered(1002).isEmpty(), 5000));
        List<mtcore.Core.Delivery> got = mtcore.Core.delivered(1002);
        assertEquals("burst", got.get(0).kind);
        assertEquals(5001L, got.get(0).to);
        assertTrue(got.get(0).audio.length > 0);
        // Talking to the muted group unmuted it.
        String mute = JalsaNoMain.sharedPreferences.getString("MuteGroup", "");
        assertTrue(mute.contains("\"isMute\":false") && !mute.contains("\"isMute\":true"));
    }

    @Test
    public void theHardwarePttKeyTalksLikeTheButton() {
        Intent key = new Intent("com.kodiak.intent.action.PTT_BUTTON");
        main.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        main.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording() && mtcore.Core.currentTalker() == 0, 5000));
    }

    @Test
    public void anotherMembersBurstIsPlayedWithTheTalkerShown() {
        byte[] pcm = new byte[3200];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
        java.io.ByteArrayOutputStream played = new java.io.ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            if (track instanceof AudioPlayer) played.write(audio, 0, audio.length);
        });
        mtcore.Core.memberTalks(1002, pcm);
        assertTrue(AppRun.waitFor(() -> main.getTalkerText().toString().contains("Beto Gil"), 5000));
        assertTrue(AppRun.waitFor(() -> MTService.callLogDbAdapter != null && MTService.callLogDbAdapter.getRecentCallLog() != null, 5000));
        assertTrue(AppRun.waitFor(() -> played.size() >= pcm.length, 5000));
        assertTrue(java.util.Arrays.equals(pcm, java.util.Arrays.copyOf(played.toByteArray(), pcm.length)));
        assertFalse(mtcore.Core.isRecording());
    }
}
