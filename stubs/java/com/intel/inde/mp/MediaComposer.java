// Stand-in for com.intel.inde.mp.MediaComposer (Intel INDE Media Pack, discontinued), which
// transcoded a media file to target formats. The transcoder is not part of this build: start()
// copies the source file to the target unchanged on a worker thread, reporting start, progress
// and done (or the error) to the listener. The target formats are accepted but not applied.
package com.intel.inde.mp;

import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.android.AudioFormatAndroid;
import com.intel.inde.mp.android.VideoFormatAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaComposer {

    private final IProgressListener progressListener;
    private File sourceFile;
    private File targetFile;
    private VideoFormatAndroid targetVideoFormat;
    private AudioFormatAndroid targetAudioFormat;

    /**
     * The factory is ignored here, while the Media Pack built its codecs through it.
     */
    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setTargetVideoFormat(VideoFormatAndroid format) {
        this.targetVideoFormat = format;
    }

    public void setTargetAudioFormat(AudioFormatAndroid format) {
        this.targetAudioFormat = format;
    }

    public void addSourceFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        this.sourceFile = file;
    }

    public void setTargetFile(String fileName) throws IOException {
        this.targetFile = new File(fileName);
    }

    public void start() {
        if (sourceFile == null || targetFile == null) {
            throw new IllegalStateException("Source and target files must be set before start()");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                progressListener.onMediaStart();
                try {
                    copy();
                } catch (IOException e) {
                    targetFile.delete();
                    progressListener.onError(e);
                    return;
                }
                progressListener.onMediaDone();
            }
        }).start();
    }

    private void copy() throws IOException {
        long total = Math.max(1, sourceFile.length());
        long done = 0;
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    progressListener.onMediaProgress((float) done / total);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
