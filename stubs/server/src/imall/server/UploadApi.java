package imall.server;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * File upload under upload_url: upload.php takes the multipart file fileData of the user
 * whose upload_auth is in the query, keeps its bytes in memory (the uploads table, rows {fileid,
 * user_id, name, content_type, url, bytes (base64)}) and answers data{file (its URL), fileid}.
 * The file is served back at its URL, /upload/files/<fileid>.<extension>.
 */
public final class UploadApi {
	public static final String TABLE = "uploads";
	private static final String FILES = "/upload/files/";

	private UploadApi() {
	}

	public static void register(StubServer s) {
		s.route("/upload/upload.php", UploadApi::upload);
		s.prefix(FILES, UploadApi::file);
	}

	static Object upload(Request req) {
		Store st = req.store();
		String auth = req.p("upload_auth");
		JsonObject user = auth.isEmpty() ? null : st.find("users", "upload_auth", auth);
		if (user == null) {
			throw new ApiError(106, "上传凭证无效，请重新登录");
		}
		Request.Part part = req.files.get("fileData");
		if (part == null || part.bytes.length == 0) {
			throw new ApiError(99, "请选择要上传的文件");
		}
		String id = st.nextId(TABLE, "fileid");
		String name = part.filename.replaceAll("[^A-Za-z0-9._-]", "");
		int dot = name.lastIndexOf('.');
		String url = "upload/files/" + id + (dot < 0 ? "" : name.substring(dot).toLowerCase());
		st.insert(TABLE, Json.obj("fileid", id, "user_id", Json.str(user, "user_id"), "name", part.filename,
				"content_type", part.contentType, "url", url, "bytes", Base64.getEncoder().encodeToString(part.bytes)));
		return Json.obj("file", url, "fileid", id);
	}

	/** GET /upload/files/<fileid>[.ext]: the stored bytes. */
	static Object file(Request req) {
		String rest = req.rest;
		int dot = rest.indexOf('.');
		JsonObject f = req.store().find(TABLE, "fileid", dot < 0 ? rest : rest.substring(0, dot));
		if (f == null) {
			throw new ApiError(404, "no such file: " + rest);
		}
		return Raw.bytes(Json.str(f, "content_type"), Base64.getDecoder().decode(Json.str(f, "bytes")));
	}
}
