package prirono.osa2.android;

import prirono.osa2.Problem;

/**
 * Problems the Android side of the SDK raises itself. Codes 801-804; a lost connection is 801,
 * which the live player answers by restarting the stream.
 */
public final class AndroidProblem extends Problem {

	private AndroidProblem(int errorCode, String message, String... ids) {
		super(errorCode, message, ids);
	}

	/** The connection to the Prirono service or client was lost or could not be made. */
	public static AndroidProblem connectionLost() {
		return new AndroidProblem(801, "Lost connection to the Prirono client", "android", "connectionlost");
	}

	public static AndroidProblem bindError() {
		return new AndroidProblem(802, "Could not bind to the Prirono service", "android", "bind");
	}

	public static AndroidProblem unsupportedArchitecture(String abi) {
		return new AndroidProblem(803, "No Prirono client for architecture " + abi, "android", "architecture");
	}

	/** An error that a MediaPlayer or VideoView reported through OnErrorListener. */
	public static AndroidProblem mediaPlayerError(int errorType, int errorValue) {
		return new AndroidProblem(804, "Media player error " + errorType + "/" + errorValue, "android", "mediaplayer");
	}
}
