package imall.server;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** A reply written without the envelope: other JSON envelopes (icar, IM upload), HTML pages, images. */
public class Raw {
	public final String contentType;
	public final byte[] body;
	public final JsonElement json;

	private Raw(String contentType, byte[] body, JsonElement json) {
		this.contentType = contentType;
		this.body = body;
		this.json = json;
	}

	/** JSON written as given (relative image URLs are still made absolute). */
	public static Raw json(JsonElement json) {
		return new Raw("application/json; charset=utf-8", null, json);
	}

	public static Raw html(String html) {
		return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	public static Raw bytes(String contentType, byte[] body) {
		return new Raw(contentType, body, null);
	}
}
