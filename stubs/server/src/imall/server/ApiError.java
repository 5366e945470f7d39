package imall.server;

/** An endpoint's refusal: sent as {"errcode":errcode,"errmsg":errmsg,"data":data} (data null unless given). */
public class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public final int errcode;
	public final Object data;

	public ApiError(int errcode, String errmsg) {
		this(errcode, errmsg, null);
	}

	public ApiError(int errcode, String errmsg, Object data) {
		super(errmsg);
		this.errcode = errcode;
		this.data = data;
	}
}
