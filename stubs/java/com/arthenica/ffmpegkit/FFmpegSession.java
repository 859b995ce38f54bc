// Stand-in for the ffmpeg-kit library (com.arthenica:ffmpeg-kit), which no registry serves any
// more. Only the members the app calls are here. A session runs the ffmpeg binary that FFmpegKit
// extracts from ws.schild:jave-nativebin-*, as a child process.
package com.arthenica.ffmpegkit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One ffmpeg run: its arguments, its state, and how it ended. ffmpeg's own output goes to the
 * log under the tag "ffmpeg-kit", as the library does by default.
 */
public class FFmpegSession {
    private static final AtomicLong sessionIdGenerator = new AtomicLong(1);

    private final long sessionId = sessionIdGenerator.getAndIncrement();
    private final String[] arguments;
    private final FFmpegSessionCompleteCallback completeCallback;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    private volatile boolean cancelled;
    private Process process;

    FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
    }

    public long getSessionId() {
        return sessionId;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * Null until the session has ended.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * The stack trace of the error that kept ffmpeg from running, or null.
     */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    /**
     * Runs ffmpeg to its end on the calling thread, then calls the complete callback. A
     * cancelled session ends with return code 255, like the library's. When ffmpeg cannot be
     * started the session fails with return code 1, so callbacks that read the code see a
     * failure.
     */
    void execute() {
        try {
            File binary = FFmpegKit.getBinary();
            List<String> command = new ArrayList<>();
            command.add(binary.getAbsolutePath());
            // No terminal here: ffmpeg must not wait on standard input (e.g. to ask before
            // overwriting a file).
            command.add("-nostdin");
            for (String argument : arguments) {
                command.add(argument);
            }
            synchronized (this) {
                if (cancelled) {
                    returnCode = new ReturnCode(ReturnCode.CANCEL);
                    state = SessionState.COMPLETED;
                    return;
                }
                state = SessionState.RUNNING;
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d("ffmpeg-kit", line);
            }
            int exitCode = process.waitFor();
            returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : exitCode);
            state = SessionState.COMPLETED;
        } catch (Exception e) {
            if (cancelled) {
                // Destroying the process closes its output under the reader.
                returnCode = new ReturnCode(ReturnCode.CANCEL);
                state = SessionState.COMPLETED;
                return;
            }
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            failStackTrace = trace.toString();
            returnCode = new ReturnCode(1);
            state = SessionState.FAILED;
            Log.w("ffmpeg-kit", "FFmpeg session " + sessionId + " failed", e);
        } finally {
            FFmpegKit.sessionEnded(this);
            if (completeCallback != null) {
                try {
                    completeCallback.apply(this);
                } catch (Exception e) {
                    Log.w("ffmpeg-kit", "Exception thrown inside session complete callback", e);
                }
            }
        }
    }

    /**
     * Stops ffmpeg if it runs; a session not started yet will not start.
     */
    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }
}
