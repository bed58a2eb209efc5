/*
 * Wraps another OkHttp request body so upload progress can be reported. writeTo places a
 * CountingSink under an Okio buffer and lets the delegate write into that buffer. Each chunk
 * passed down through the CountingSink raises its running total and triggers one listener call.
 * Type and length come straight from the delegate.
 */
package son.music.Help;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written so far. The last report has bytesWritten
 * equal to contentLength, once the whole body has gone out.
 */
public class CountingRequestBody extends RequestBody {
    protected RequestBody delegate;
    /**
     * Called on whichever thread writes the body, once per chunk.
     */
    protected Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // OkHttp uses -1 here when the delegate does not know its length, and that value reaches
        // the listener unchanged.
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink per writeTo call, so a body written twice starts counting again from
        // 0.
        CountingSink countingSink = new CountingSink(sink, contentLength());
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffer would never reach the CountingSink,
        // and the final report would be missing.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;
        private final long contentLength;

        public CountingSink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            // Counting happens only after the write succeeds, so a throwing write is never
            // reported.
            super.write(source, byteCount);
            bytesWritten += byteCount;
            listener.onRequestProgress(bytesWritten, contentLength);
        }
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
