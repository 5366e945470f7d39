package com.bridevio.imall.httprequest;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports upload progress through loading as its bytes are written.
 */
public abstract class OKRequestBody extends RequestBody {

	private final RequestBody requestBody;

	public OKRequestBody(RequestBody requestBody) {
		this.requestBody = requestBody;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		BufferedSink bufferedSink = Okio.buffer(sink(sink));
		requestBody.writeTo(bufferedSink);
		bufferedSink.flush();
	}

	private Sink sink(Sink sink) {
		return new ForwardingSink(sink) {
			long current = 0L;
			long total = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				if (total == 0) {
					total = contentLength();
				}
				current += byteCount;
				loading(current, total, current == total);
			}
		};
	}

	/**
	 * Called on OkHttp's writing thread after each chunk: bytes written so far, the body's length
	 * (-1 when unknown) and whether all of it is written.
	 */
	public abstract void loading(long current, long total, boolean done);
}
