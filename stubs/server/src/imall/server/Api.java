package imall.server;

/**
 * One endpoint of the backend replacement: turns a request into the reply's "data".
 * The returned object (a JsonElement, Map, List, String, number, or null for "") goes into the
 * envelope {"errcode":0,"errmsg":"","data":...}; a Raw is written as it is (other envelopes,
 * pages, images). Throwing ApiError answers {"errcode":code,"errmsg":msg,"data":null}.
 */
@FunctionalInterface
public interface Api {
	Object handle(Request req) throws Exception;
}
