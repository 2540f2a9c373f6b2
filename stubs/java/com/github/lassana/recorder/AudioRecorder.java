// Stand-in for com.github.lassana.recorder.AudioRecorder (lassana's Android audio recorder): a
// recorder that can be paused and resumed into one file, built on android.media.MediaRecorder.
// Each take between start and pause is recorded as AAC (ADTS) into a temporary file, and pause
// appends it to the target file; ADTS frames stand alone, so the joined file plays as one track.
package com.github.lassana.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AudioRecorder {

    public enum Status {
        STATUS_READY_TO_RECORD,
        STATUS_RECORDING,
        STATUS_RECORD_PAUSED
    }

    public interface OnException {
        void onException(Exception e);
    }

    public interface OnStartListener extends OnException {
        void onStarted();
    }

    public interface OnPauseListener extends OnException {
        /** activeRecordFileName is the target file, now holding every take so far. */
        void onPaused(String activeRecordFileName);
    }

    /** One thread for all recorders, so the takes are appended in the order they were made. */
    private static final Executor APPENDER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final String targetFileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Status status = Status.STATUS_READY_TO_RECORD;
    private MediaRecorder mediaRecorder;
    private File partFile;

    private AudioRecorder(Context context, String targetFileName) {
        this.context = context.getApplicationContext();
        this.targetFileName = targetFileName;
    }

    public static AudioRecorder build(Context context, String targetFileName) {
        return new AudioRecorder(context, targetFileName);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isRecording() {
        return status == Status.STATUS_RECORDING;
    }

    /** Starts a new take from the microphone. */
    public void start(OnStartListener listener) {
        try {
            partFile = File.createTempFile("take", ".aac", context.getCacheDir());
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(partFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            status = Status.STATUS_RECORDING;
            listener.onStarted();
        } catch (Exception e) {
            releaseRecorder();
            if (partFile != null) partFile.delete();
            listener.onException(e);
        }
    }

    /** Ends the current take and appends it to the target file in the background. */
    public void pause(final OnPauseListener listener) {
        if (mediaRecorder == null) {
            return;
        }
        final File take = partFile;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured yet; the empty take is dropped.
            releaseRecorder();
            take.delete();
            status = Status.STATUS_RECORD_PAUSED;
            listener.onException(e);
            return;
        }
        releaseRecorder();
        status = Status.STATUS_RECORD_PAUSED;
        APPENDER.execute(new Runnable() {
            @Override
            public void run() {
                IOException failure = null;
                try {
                    append(take, new File(targetFileName));
                } catch (IOException e) {
                    failure = e;
                } finally {
                    take.delete();
                }
                final IOException error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onException(error);
                        } else {
                            listener.onPaused(targetFileName);
                        }
                    }
                });
            }
        });
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private static void append(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to, true);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
