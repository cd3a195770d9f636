package prirono.client;

public interface ProtocolConstants {
	/**
	 * The app validation secret is not part of this source and no key is made for it: the value
	 * stays empty, so the only user, OctoStatic's "Oldstyle VVALUE" log line (reached only with
	 * OctoStatic.enableLog(true)), cannot compute its HMAC.
	 */
	byte[] PM_OPEN_APP_VALIDATE_SECRET = {};
}
