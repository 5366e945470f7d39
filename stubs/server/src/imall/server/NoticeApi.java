package imall.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Notices of the message centre: categories (notice_species {species_id, name}) and
 * notices (notices {notice_id, species_id, user_id ("" = to every user), title, content,
 * add_time}). Reading a category's list marks it read for the user (notice_reads
 * {user_id, species_id, read_id = the newest notice id read}).
 */
public final class NoticeApi {
	private NoticeApi() {
	}

	public static void register(StubServer s) {
		s.mobile("notice/get_news_species", NoticeApi::getNewsSpecies);
		s.mobile("notice1390/get_notice_list", NoticeApi::getNoticeList);
		s.mobile("usercenter/newslist", NoticeApi::newsList);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The notices of a category the user may see, newest first. */
	static List<JsonObject> notices(Store st, String uid, String speciesId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : st.where("notices", "species_id", speciesId)) {
			String to = Json.str(n, "user_id");
			if (to.isEmpty() || to.equals(uid)) {
				out.add(n);
			}
		}
		out.sort(Comparator.comparing((JsonObject n) -> Json.str(n, "add_time"))
				.thenComparingDouble(n -> Json.num(n, "notice_id", 0)).reversed());
		return out;
	}

	static JsonObject readMark(Store st, String uid, String speciesId) {
		for (JsonObject r : st.where("notice_reads", "user_id", uid)) {
			if (Json.str(r, "species_id").equals(speciesId)) {
				return r;
			}
		}
		return null;
	}

	static boolean unread(Store st, String uid, List<JsonObject> notices, String speciesId) {
		double read = Json.num(readMark(st, uid, speciesId), "read_id", 0);
		for (JsonObject n : notices) {
			if (Json.num(n, "notice_id", 0) > read) {
				return true;
			}
		}
		return false;
	}

	/** Whether any category holds a notice the user has not read. */
	public static boolean hasUnread(Store st, String uid) {
		for (JsonObject s : st.rows("notice_species")) {
			String id = Json.str(s, "species_id");
			if (unread(st, uid, notices(st, uid, id), id)) {
				return true;
			}
		}
		return false;
	}

	static Object getNewsSpecies(Request req) {
		String uid = req.userId();
		Store st = req.store();
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject s : st.rows("notice_species")) {
			String id = Json.str(s, "species_id");
			List<JsonObject> list = notices(st, uid, id);
			JsonObject newest = list.isEmpty() ? null : list.get(0);
			out.add(Json.obj("species_id", id, "species_title", Json.str(s, "name"),
					"newest_content", Json.str(newest, "content"), "newest_time", Json.str(newest, "add_time"),
					"newest_unread", unread(st, uid, list, id) ? "1" : "0"));
		}
		return Json.obj("species_list", Json.arr(out));
	}

	/** type_id (a species), page (1-based, 20 a page); marks the category read. */
	static Object getNoticeList(Request req) {
		String uid = req.userId();
		Store st = req.store();
		String id = req.need("type_id");
		if (st.find("notice_species", "species_id", id) == null) {
			throw new ApiError(99, "消息类型不存在");
		}
		List<JsonObject> list = notices(st, uid, id);
		double newestId = 0;
		for (JsonObject n : list) {
			newestId = Math.max(newestId, Json.num(n, "notice_id", 0));
		}
		JsonObject mark = readMark(st, uid, id);
		if (mark == null) {
			mark = st.insert("notice_reads", Json.obj("user_id", uid, "species_id", id, "read_id", "0"));
		}
		if (newestId > Json.num(mark, "read_id", 0)) {
			mark.addProperty("read_id", String.valueOf((long) newestId));
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : Json.page(list, req.i("page", 1), 20)) {
			out.add(Json.obj("content", Json.str(n, "content"), "send_type_name", Json.str(n, "title"),
					"add_time", Json.str(n, "add_time")));
		}
		return Json.obj("count", list.size(), "news_list", Json.arr(out));
	}

	/** page_no (1-based, 20 a page): the notices of every category the user may see, newest first (legacy MyNoticeActivity). */
	static Object newsList(Request req) {
		String uid = req.userId();
		Store st = req.store();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject s : st.rows("notice_species")) {
			list.addAll(notices(st, uid, Json.str(s, "species_id")));
		}
		list.sort(Comparator.comparing((JsonObject n) -> Json.str(n, "add_time"))
				.thenComparingDouble(n -> Json.num(n, "notice_id", 0)).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : Json.page(list, req.i("page_no", 1), 20)) {
			out.add(Json.obj("news_id", Json.str(n, "notice_id"), "news_name", Json.str(n, "title"),
					"news_time", Json.str(n, "add_time")));
		}
		return Json.obj("count", list.size(), "news_list", Json.arr(out));
	}
}
