package prirono.osa2;

/**
 * The viewer a stream's user metadata belongs to.
 */
public final class ClientInfo {
	private final String authuniq;

	public ClientInfo(String authuniq) {
		this.authuniq = authuniq;
	}

	/** The viewer's unique id from the stream authorization. */
	public String getAuthuniq() {
		return authuniq;
	}
}
