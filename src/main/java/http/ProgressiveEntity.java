package http;

import interfaces.UploadMediaTaskInterface;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Multipart body that reports upload progress. While the wrapped entity is written, the bytes
 * sent so far go to the listener, capped at the total given (the file length), so a body with
 * extra text parts still ends at the listener's maximum.
 */
public class ProgressiveEntity extends HttpEntityWrapper {

    private final UploadMediaTaskInterface uploadMediaTaskInterface;
    private final long totalSize;

    public ProgressiveEntity(HttpEntity entity, UploadMediaTaskInterface uploadMediaTaskInterface, long totalSize) {
        super(entity);
        this.uploadMediaTaskInterface = uploadMediaTaskInterface;
        this.totalSize = totalSize;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        super.writeTo(new FilterOutputStream(outStream) {
            private long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                progress(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                progress(1);
            }

            private void progress(int count) {
                transferred += count;
                uploadMediaTaskInterface.updateProgress((int) Math.min(transferred, totalSize));
            }
        });
    }
}
