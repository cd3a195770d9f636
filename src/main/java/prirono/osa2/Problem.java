package prirono.osa2;

import java.util.Arrays;

/**
 * A problem reported by the Prirono client or by the SDK itself: a numeric code, a text and a set
 * of ids that classify it (for example "admin" and "auth" for a refused authorization).
 */
public class Problem {
	private final int errorCode;
	private final String message;
	private final String[] ids;

	public Problem(int errorCode, String message, String... ids) {
		this.errorCode = errorCode;
		this.message = message;
		this.ids = ids;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean hasProblemId(String id) {
		return Arrays.asList(ids).contains(id);
	}

	@Override
	public String toString() {
		return "Problem " + errorCode + " " + Arrays.toString(ids) + ": " + message;
	}
}
