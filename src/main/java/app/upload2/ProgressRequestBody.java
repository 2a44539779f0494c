/*
 * Wraps an OkHttp RequestBody so that writing it reports upload progress. writeTo puts a
 * CountingSink between the delegate and the real sink. Each chunk that passes through adds to a
 * running count, which goes to the listener with the expected total and the file. Content type and
 * length come from the delegate.
 */
package app.upload2;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final ProgressListener listener;
    private final RequestBody delegate;
    /**
     * A new one is made on every writeTo, so a repeated write restarts the count at zero.
     */
    private CountingSink countingSink;

    public File getFile() {
        return file;
    }

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener, File file) {
        this.delegate = delegate;
        this.listener = listener;
        this.file = file;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // An IOException becomes -1, OkHttp's value for unknown length, which CountingSink then
        // replaces with the file size.
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        long bytesWritten = 0;
        long totalBytes;

        public CountingSink(Sink delegate) {
            super(delegate);
            // Fall back to the file size when the body length is unknown
            this.totalBytes = contentLength();
            // A delegate reporting -1 for a 2048-byte file gives totalBytes 2048; File.length()
            // returns 0 for a missing file, so the total can stay 0.
            if (this.totalBytes <= 0) {
                this.totalBytes = getFile().length();
            }
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Counted only after forwarding succeeds, so bytes from a failed write are never
            // reported.
            super.write(source, byteCount);
            bytesWritten += byteCount;

            // With no listener the bytes are still counted, but nothing is notified.
            if (listener != null) {
                listener.onProgress(bytesWritten, totalBytes, getFile());
            }

        }
    }
}
