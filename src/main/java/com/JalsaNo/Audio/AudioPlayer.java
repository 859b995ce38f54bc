/*
 * Plays streamed 8 kHz mono 16-bit PCM through an AudioTrack subclass that also manages its audio
 * effects. The constructor attaches a loudness enhancer, using a per-model default gain. On API 28
 * and later it also attaches a limiter-only DynamicsProcessing stage, which stays disabled until
 * setLimiterParams runs. writeData pushes bytes, starts playback when needed and counts the bytes
 * queued. playTrack and the two stopTrack methods drive a byte-valued state machine that runs IDLE
 * → START_PLAY → PLAYING → stop states → IDLE, notifying MTService with code 2 on start and code 3
 * on stop. A graceful stop estimates the queued audio time and finishes the stop on a timer.
 */
package com.JalsaNo.Audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;

import com.JalsaNo.Audio.AudioFX.AutomaticGainControls;
import com.JalsaNo.Audio.AudioFX.Loudness;
import com.JalsaNo.Audio.AudioFX.NoiseSuppressors;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends AudioTrack {
    /**
     * Playback states held in m_state. Every transition happens inside the synchronized methods
     * below, apart from the constructor's initial IDLE.
     */
    private final byte IDLE = 0;
    private final byte START_PLAY = 1;
    private final byte PLAYING = 2;
    private final byte STOP_PLAY_GRACEFULLY = 3;
    private final byte STOP_PLAY = 4;
    private byte m_state;
    /**
     * Despite its name, it accumulates the bytes handed to writeFinalData since the last stop.
     * stopTrack(boolean) compares it with the playback head position times two.
     */
    private int m_NumberOfFramesToPlay;
    /**
     * Limiter-only dynamics stage on API 28 and later. It is null on older releases and after
     * release().
     */
    private DynamicsProcessing dynamicsProcessing;
    private SharedPreferences mSharedPreferences;


    public AudioPlayer(int audioStreamType) {
        // Fixed 8000 Hz mono 16-bit stream with three times the minimum buffer size. One frame is
        // therefore 2 bytes, and 20 ms of audio is 160 frames, or 320 bytes.
        super(audioStreamType, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) * 3, AudioTrack.MODE_STREAM);

        setLoudNess();
        m_state = IDLE;
        m_NumberOfFramesToPlay = 0;

        // DynamicsProcessing exists only from API 28, so on older devices dynamicsProcessing stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            createDynamicGain();
        }
    }

    /**
     * Builds a config for one channel in which only the limiter stage is in use, with a preferred
     * frame duration of 10 ms. The effect is attached at priority 0 to this track's session and
     * enabled, but the limiter itself is left disabled until setLimiterParams supplies parameters.
     */
    private void createDynamicGain() {
        int variant = DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION;
        int channelCount = 1;
        boolean preEqInUse = false;
        int preEqBandCount = 0;
        boolean mbcInUse = false;
        int mbbBandCount = 0;
        boolean postEqInUse = false;
        int postEqBandCount = 0;
        boolean limiterInUse = true;

        DynamicsProcessing.Config.Builder dynamicsConfigBuilder = new DynamicsProcessing.Config.Builder(variant,
                channelCount,
                preEqInUse,
                preEqBandCount,
                mbcInUse,
                mbbBandCount,
                postEqInUse,
                postEqBandCount,
                limiterInUse);
        float limiterTimeConst = 10f;
        dynamicsConfigBuilder.setPreferredFrameDuration(limiterTimeConst);

        DynamicsProcessing.Config dynamicsConfig = dynamicsConfigBuilder.build();
        dynamicsProcessing = new DynamicsProcessing(0, getAudioSessionId(), dynamicsConfig);
        dynamicsProcessing.setEnabled(true);
        DynamicsProcessing.Limiter dynamicsLimiter = dynamicsProcessing.getLimiterByChannelIndex(0);
        dynamicsLimiter.setEnabled(false);
        dynamicsProcessing.setLimiterAllChannelsTo(dynamicsLimiter);
    }

    /**
     * Takes channel 0's limiter, applies the threshold, post gain and ratio, enables it, and
     * writes it back to all channels. Failures are logged, and the parameter log line still
     * prints. Below API 28 the call does nothing.
     */
    public void setLimiterParams(float threshold, float ratio, float postGain) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                DynamicsProcessing.Limiter limiter = dynamicsProcessing.getLimiterByChannelIndex(0);
                limiter.setThreshold(threshold);
                limiter.setPostGain(postGain);
                limiter.setRatio(ratio);

                limiter.setEnabled(true);
                dynamicsProcessing.setLimiterAllChannelsTo(limiter);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("PTT", "setLimiterParams Failed " + ex.getMessage());
            }

            Log.d("PTT", " AudioPlayer gain set limiter: " +  threshold + ", " +  ratio + ", " +  postGain);
        }
    }

    /**
     * Loads PTT_PREFS if it is not loaded yet, then reads the player AGC and noise-suppressor
     * switches, both defaulting to false. Each effect is enabled or disabled only when its init
     * call on this session returns true. Any Throwable is printed and swallowed.
     */
    private void initAndLoadAGCAndNS() {
        try {
            if (JalsaNoMain.getInstance() != null) {
                if (JalsaNoMain.sharedPreferences == null) {
                    try {
                        if (JalsaNoMain.getInstance().getSharedPreferences("PTT_PREFS", 0) != null) {
                            JalsaNoMain.sharedPreferences = JalsaNoMain.getInstance().getSharedPreferences("PTT_PREFS", 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                if (JalsaNoMain.sharedPreferences != null) {

                    boolean prefsAudioPlayerAGC = JalsaNoMain.sharedPreferences.getBoolean("prefs_audio_player_agc", false);
                    boolean prefsAudioPlayerNS = JalsaNoMain.sharedPreferences.getBoolean("prefs_audio_player_noise_suppressor", false);

                    Log.d("PTT", " AudioPlayer NS " + prefsAudioPlayerNS + " AGC " + prefsAudioPlayerAGC);

                    boolean basicNSFlag = NoiseSuppressors.initNS(getAudioSessionId(), prefsAudioPlayerNS);
                    Log.d("PTT", " AudioPlayer NS init flag " + prefsAudioPlayerNS);
                    if (basicNSFlag) {
                        NoiseSuppressors.setEnabled(prefsAudioPlayerNS);
                    }

                    boolean basicAGCFlag = AutomaticGainControls.initAutomaticGainControl(getAudioSessionId(), prefsAudioPlayerAGC);
                    Log.d("PTT", " AudioPlayer AGC init flag " + prefsAudioPlayerAGC);

                    if (basicAGCFlag) {
                        AutomaticGainControls.setEnabled(prefsAudioPlayerAGC);
                    }

                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Requires API 19. It loads PTT_PREFS if needed and attaches a loudness enhancer to this
     * session using the stored speakerVol. When no value is stored, the default depends on the
     * device model: 4, 2 or 1 for specific models, and 0 otherwise.
     */
    private void setLoudNess() {
        if(Build.VERSION.SDK_INT >= 19) {
            if (JalsaNoMain.sharedPreferences == null) {
                JalsaNoMain.sharedPreferences = JalsaNoMain.getInstance().getSharedPreferences("PTT_PREFS", 0);
            }
            int speakerGain;
            if(Build.MODEL.toLowerCase().contains("g390"))
                speakerGain = JalsaNoMain.sharedPreferences.getInt("speakerVol", 4);
            else if(Build.MODEL.toLowerCase().contains("soten_xl01a") || JalsaNoMain.isSonimXp5Device()) {
                speakerGain = JalsaNoMain.sharedPreferences.getInt("speakerVol", 2);
                Log.d("PTT", "default value " + speakerGain);
            }
            else if(Build.MODEL.toLowerCase().contains("rg720")) {
                speakerGain = JalsaNoMain.sharedPreferences.getInt("speakerVol", 1);
                Log.d("PTT", "default value " + speakerGain);
            }
            else
                speakerGain = JalsaNoMain.sharedPreferences.getInt("speakerVol", 0);
            Loudness.initLoudnessEnhancer(getAudioSessionId(), speakerGain);
        }
    }

    /**
     * Sets the loudness gain for this chunk, disabling the enhancer when speakerVolume is 0 or
     * below. It then writes the bytes and returns how many were accepted, or 0 if an exception was
     * thrown.
     */
    private synchronized int writeFinalData(Context context, byte[] a_aData, int a_iOffsetInBytes, int a_iSizeInBytes, boolean a_bReducedSamplingRate, int speakerVolume) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                if (speakerVolume > 0) {
                    Loudness.setLoudnessEnhancerGain(speakerVolume);
                    Loudness.setEnabled(true);
                } else {
                    Loudness.setLoudnessEnhancerGain(0);
                    Loudness.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("PTT", " Exception in setLoudnessEnhancerGain writeFinalData:" + ex.getMessage());
        }

        try {
            m_NumberOfFramesToPlay += a_iSizeInBytes;

            // writing always starts at the beginning of the buffer
            int iOffsetInBytes = 0;
            int iSizeInBytes = a_iSizeInBytes;
            // Loops because a streaming write may accept fewer bytes than offered. An error code
            // or a zero-byte write stops the loop, and the partial count is returned.
            while (iOffsetInBytes < a_iSizeInBytes) {
                final int numOfBytesWritten = super.write(a_aData, iOffsetInBytes, iSizeInBytes - iOffsetInBytes);
                if (AudioTrack.ERROR_INVALID_OPERATION == numOfBytesWritten || AudioTrack.ERROR_BAD_VALUE == numOfBytesWritten) {
                    Log.v("PTT", this.getClass().getSimpleName() + "play() writeData(" + numOfBytesWritten + ") Aborted" + iOffsetInBytes);
                    break;
                } else if (numOfBytesWritten > 0) iOffsetInBytes += numOfBytesWritten;
                else {
                    Log.v("PTT", this.getClass().getSimpleName() + "play() writeData(" + numOfBytesWritten + ") Aborted" + iOffsetInBytes);
                    break;
                }
            }

            // Starts the track when a write happens while it is not playing, so feeding data alone
            // is enough to begin playback.
            if (getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                play();
            }

            // A hard stop requested while data is still arriving is turned into a graceful stop,
            // so the queued audio drains first. Otherwise the track is marked PLAYING, unless a
            // graceful stop is already pending.
            if (m_state == STOP_PLAY) {
                m_state = STOP_PLAY_GRACEFULLY;
                stopTrack(true);
            } else if (m_state != STOP_PLAY_GRACEFULLY) {
                m_state = PLAYING;
            }
            return iOffsetInBytes;
        } catch (Exception E) {
            E.printStackTrace();
            Log.e("PTT", "Exception: Inside NumOfWordsWritten writeFinalData:" + E.getMessage());
        }
        return 0;

    }

    @Override
    public void release() {
        // The effect is released before the track itself.
        if (dynamicsProcessing != null) {
            dynamicsProcessing.release();
            dynamicsProcessing = null;
        }
        super.release();
    }

    /**
     * Delegates to the synchronized writeFinalData, so writes and state changes are serialized
     * with playTrack and the stopTrack methods.
     */
    public int writeData(Context context, byte[] a_aData, int a_iOffsetInBytes, int a_iSizeInBytes, boolean a_bReducedSamplingRate,
                         int speakerVolume) {
        return writeFinalData(context, a_aData, a_iOffsetInBytes, a_iSizeInBytes, a_bReducedSamplingRate, speakerVolume);
    }

    /**
     * Re-attaches the loudness enhancer on each call, because stopTrack() releases it. From IDLE
     * the state moves to START_PLAY; after super.play() it notifies MTService with code 2 and
     * moves to PLAYING. A call while already PLAYING sends no notification, and a pending
     * STOP_PLAY is first turned into a graceful stop.
     */
    public synchronized void playTrack() {

        Log.v("PTT", this.getClass().getSimpleName() + " play()" + m_state);
        setLoudNess();
        try {
            if (m_state == IDLE) {
                m_state = START_PLAY;
            }
            if (m_state == STOP_PLAY) {
                m_state = STOP_PLAY_GRACEFULLY;
                stopTrack(true);
            }
            // Start playback
            super.play();
            // Only logs the current state of each dynamics stage. A NullPointerException raised
            // here is swallowed by the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DynamicsProcessing.Eq eq = dynamicsProcessing.getPreEqByChannelIndex(0);
                Log.d("PTT", "gain pre-eq inuse : " +  eq.isInUse() + ", enabled : " + eq.isEnabled());
                DynamicsProcessing.Mbc mbc = dynamicsProcessing.getMbcByChannelIndex(0);
                Log.d("PTT", "gain mbc inuse : " +  mbc.isInUse() + ", enabled : " + mbc.isEnabled());
                eq = dynamicsProcessing.getPostEqByChannelIndex(0);
                Log.d("PTT", "gain post-eq inuse : " +  eq.isInUse() + ", enabled : " + eq.isEnabled());
                DynamicsProcessing.Limiter limiter = dynamicsProcessing.getLimiterByChannelIndex(0);
                Log.d("PTT", "gain limiter inuse : " +  limiter.isInUse() + ", enabled : " + limiter.isEnabled());
                Log.d("PTT", "gain limiter params : " +  limiter.getThreshold() + ", " + limiter.getPostGain() + ", " + limiter.getRatio());


            }
        } catch (NullPointerException e){

        } catch (IllegalStateException e) {
            Log.v("PTT", this.getClass().getSimpleName() + "play() player in illegal state");
        }
        // Reached even when play() threw IllegalStateException, so the start notification still
        // goes out from START_PLAY.
        if (m_state == START_PLAY) {
            MTService.coreAsyncCBFuncStaticCall(2, true);
            m_state = PLAYING;
        }
    }

    /**
     * Acts only when a stop has been requested; in IDLE, START_PLAY or PLAYING it only logs. It
     * pauses and flushes the track, resets the byte count, returns to IDLE, releases the loudness
     * enhancer and notifies MTService with code 3.
     */
    public synchronized void stopTrack() {
        Log.v("PTT", this.getClass().getSimpleName() + " stop()" + "FC/=" + getPlaybackHeadPosition() + "/" + m_NumberOfFramesToPlay);
        if (m_state == STOP_PLAY_GRACEFULLY || m_state == STOP_PLAY) {
            // Stop playback
            super.pause();
            // Flush audio data currently queued for playback
            super.flush();
            m_NumberOfFramesToPlay = 0;
            m_state = IDLE;
            Loudness.releaseLoudnessEnhancer();
            MTService.coreAsyncCBFuncStaticCall(3, true);
        }
    }

    /**
     * A graceful stop waits for the audio still queued. The bytes left are the bytes written minus
     * two bytes per played frame, and each full 320 bytes counts as 20 ms. For example, 3200 bytes
     * written with the head at 800 frames leaves 1600 bytes, so stopTrack() runs after 100 ms. A
     * remainder under 320 bytes adds no wait, and a negative estimate becomes 0.
     */
    public synchronized void stopTrack(boolean a_bPlayGracefully) {
        Log.v("PTT", this.getClass().getSimpleName() + " stop gracefully=" + a_bPlayGracefully + "FC=" + getPlaybackHeadPosition() + "FN=" + m_NumberOfFramesToPlay);
        if (a_bPlayGracefully) {
            m_state = STOP_PLAY_GRACEFULLY;
            long iNumberOfBytesLeft = m_NumberOfFramesToPlay - getPlaybackHeadPosition() * 2;
            long iNumberOfMilliSeconds = (iNumberOfBytesLeft / 320) * 20;
            if (iNumberOfMilliSeconds < 0)
                iNumberOfMilliSeconds = 0;
            // Each graceful stop uses its own Timer, which is cancelled from its task after the
            // single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                // This will be the timer handler
                @Override
                public void run() {
                    stopTrack();
                    timer.cancel();
                }
            }, iNumberOfMilliSeconds);
        } else {
            // A hard stop sets STOP_PLAY so that stopTrack() goes ahead immediately instead of
            // being skipped.
            m_state = STOP_PLAY;
            stopTrack();
        }
    }
}
