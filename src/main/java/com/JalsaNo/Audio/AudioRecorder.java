package com.JalsaNo.Audio;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.MTConstants;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 8 kHz mono 16-bit PCM (the format AudioPlayer plays) on its own
 * thread while PTT is held, and hands every 20 ms frame to the core through
 * MTService.coreRecordCBFuncStaticCall together with the AMR mode the core should encode it in.
 * Start and stop are reported as core audio events 0 and 1 (EAudioEvents_AUDIO_START_RECORD /
 * _STOP_RECORD), the way AudioPlayer reports 2 and 3.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = 8000;
    /**
     * One 20 ms frame: 160 samples of 2 bytes, the size of an AMR speech frame.
     */
    private static final int FRAME_BYTES = 320;
    private static final long FRAME_NANOS = 20000000L;

    private AudioRecord audioRecord = null;
    private Thread recordThread = null;
    private volatile boolean isRecording = false;
    private volatile boolean stopRequested = false;
    /**
     * Optional copy of the recorded PCM, written frame by frame when the service passes a stream.
     */
    private DataOutputStream outFile = null;
    private int codecType = MTConstants.CODEC_AMR_515;

    public AudioRecorder() {
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Starts a recording unless one is running. On GPRS/EDGE the low AMR 5.15 mode is used;
     * otherwise the "amrcodec" preference when "autoAmrCodec" is off, else AMR 12.2 for brands
     * that use it and AMR 5.15 for the others.
     */
    public synchronized void StartRecord(DataOutputStream outFile, boolean isGprs) {
        if (isRecording) {
            Log.v("PTT", getClass().getSimpleName() + " StartRecord already recording");
            return;
        }
        this.outFile = outFile;
        codecType = selectCodec(isGprs);

        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBuffer, FRAME_BYTES * 10);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                throw new IllegalStateException("AudioRecord not initialized");
            audioRecord.startRecording();
        } catch (Exception e) {
            // Typically RECORD_AUDIO not granted or the microphone held by another app.
            Log.e("PTT", getClass().getSimpleName() + " StartRecord failed " + e.getMessage());
            releaseRecord();
            MTService.coreAsyncCBFuncStaticCall(MTConstants.EAudioEvents_AUDIO_START_RECORD, false);
            return;
        }

        stopRequested = false;
        isRecording = true;
        Log.v("PTT", getClass().getSimpleName() + " StartRecord codec " + codecType + " gprs " + isGprs);
        MTService.coreAsyncCBFuncStaticCall(MTConstants.EAudioEvents_AUDIO_START_RECORD, true);

        final AudioRecord record = audioRecord;
        final int drainFrames = bufferSize / FRAME_BYTES;
        recordThread = new Thread(new Runnable() {
            public void run() {
                recordLoop(record, drainFrames);
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    /**
     * Ends the recording; the frames already captured are still handed over before the thread
     * exits.
     */
    public void StopRecord() {
        Thread thread;
        synchronized (this) {
            if (!isRecording)
                return;
            stopRequested = true;
            thread = recordThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops any recording and frees the microphone for good; the service drops the object after.
     */
    public void Terminate() {
        StopRecord();
        synchronized (this) {
            releaseRecord();
            outFile = null;
        }
    }

    /**
     * After the stop at most drainFrames more frames, what the record buffer can hold, are read.
     */
    private void recordLoop(AudioRecord record, int drainFrames) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        byte[] frame = new byte[FRAME_BYTES];
        int filled = 0;
        long startNanos = System.nanoTime();
        long frames = 0;
        try {
            while (!stopRequested) {
                int read = record.read(frame, filled, FRAME_BYTES - filled);
                if (read < 0) {
                    Log.e("PTT", getClass().getSimpleName() + " read error " + read);
                    break;
                }
                filled += read;
                if (filled < FRAME_BYTES)
                    continue;
                deliver(frame);
                frame = new byte[FRAME_BYTES];
                filled = 0;
                // A microphone read blocks for the frame's 20 ms; an input that answers at once
                // (an emulated one) is held to the same clock so the core gets real-time audio.
                frames++;
                long aheadMs = (startNanos + frames * FRAME_NANOS - System.nanoTime()) / 1000000L;
                if (aheadMs > 0)
                    Thread.sleep(aheadMs);
            }
            try {
                record.stop();
            } catch (IllegalStateException e) {
                Log.e("PTT", getClass().getSimpleName() + " stop " + e.getMessage());
            }
            // Whatever the driver still holds belongs to this burst.
            int read;
            while (drainFrames > 0 && (read = record.read(frame, filled, FRAME_BYTES - filled)) > 0) {
                filled += read;
                if (filled == FRAME_BYTES) {
                    deliver(frame);
                    frame = new byte[FRAME_BYTES];
                    filled = 0;
                    drainFrames--;
                }
            }
        } catch (Exception e) {
            Log.e("PTT", getClass().getSimpleName() + " recordLoop " + e.getMessage());
        }
        synchronized (this) {
            releaseRecord();
            isRecording = false;
            recordThread = null;
        }
        Log.v("PTT", getClass().getSimpleName() + " StopRecord");
        MTService.coreAsyncCBFuncStaticCall(MTConstants.EAudioEvents_AUDIO_STOP_RECORD, true);
    }

    private void deliver(byte[] frame) {
        MTService.coreRecordCBFuncStaticCall(frame, frame.length, codecType);
        DataOutputStream out = outFile;
        if (out != null) {
            try {
                out.write(frame);
            } catch (IOException e) {
                Log.e("PTT", getClass().getSimpleName() + " burst write " + e.getMessage());
                outFile = null;
            }
        }
    }

    private int selectCodec(boolean isGprs) {
        if (isGprs)
            return MTConstants.CODEC_AMR_515;
        try {
            SharedPreferences prefs = JalsaNoApplication.Companion.getAppContext().getSharedPreferences("PTT_PREFS", 0);
            if (!prefs.getBoolean(MTConstants.PREFS_AUTO_CODEC, true))
                return prefs.getInt(MTConstants.PREFS_CODEC, MTConstants.CODEC_AMR_515);
        } catch (Exception e) {
            Log.e("PTT", getClass().getSimpleName() + " codec prefs " + e.getMessage());
        }
        return BrandingManager.getBranding().useAMRCodec122() ? MTConstants.CODEC_AMR_122 : MTConstants.CODEC_AMR_515;
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                Log.e("PTT", getClass().getSimpleName() + " release " + e.getMessage());
            }
            audioRecord = null;
        }
    }
}
