package prirono;

import prirono.jvmstats.DiagnosticsUtil;
import prirono.platform.ServiceLocator;
import prirono.util.AbstractTextAppender;
import prirono.util.CharArrayBuilder;
import prirono.util.Durations;

public final class OctoSystem {

	private final static Monitor lock = Monitor.create("OctoSystem millis");
	
	private static long offset = 0;
	/**
	 * Sentinel for no call yet; the first call sets the offset so time starts at 1.
	 */
	private static long lastCalled = 0x4000000000000000L;
	private static long lastReported = 0;

	public static String describeThrowable(Throwable t) {
		CharArrayBuilder sb = new CharArrayBuilder();
		report(sb, t);
		return sb.toString();
	}

	/**
	 * Platform time plus a correcting offset. Backward jumps are smoothed out,
	 * and a wrap of the platform clock at 32 bits is compensated.
	 */
	public static long currentMillis() {

		long timestamp, millis;
		long jump;
		int printMode;
		synchronized (lock) {
			timestamp = ServiceLocator.get().millis();
			long offset = OctoSystem.offset;
			millis = timestamp+offset;
			long expected = lastCalled;
			jump = millis-expected;
			printMode = 15;

			UO: if (jump>=0) {
				// Forward jumps up to one hour are silent; larger ones are logged at level 15.
				if (jump<=3600000L) printMode = 0;
			} else if (expected!=0x4000000000000000L) {

				// a backwards jump of just under 2^32 ms: the platform clock wrapped at 32 bits
				if (jump> -4294967296L && jump< -4208567296L) {
					long loop=expected-offset;
					// Counted as a wrap only when both the platform time and the last value
					// without the offset fit in 32 bits.
					if ((timestamp==(int)timestamp&&loop==(int)loop)
					     ||(timestamp>>>32==0&&loop>>>32==0)
					   ) {
						OctoSystem.offset = offset+0x100000000L;
						jump += 0x100000000L;
						millis += 0x100000000L;
						if (jump>3600000L) {
							break UO;
						}
						printMode = 0;
						break UO;
					}
				}

				// report a backward jump only once per expected value
				if (lastReported!=expected) {
					// A jump of -1 or -2 ms is not logged.
					printMode = jump < -2 ? 12 : 0;
					lastReported = expected;
				} else printMode = 0;

				// small backward jumps keep the clock, larger ones move the offset
				if (jump<-100) {
					// Example: a jump of -500 adds 1000 to the offset, so time goes on 500 ms
					// ahead of the last value.
					if (jump>=-1000) {
						OctoSystem.offset = offset+1000;
						millis+=1000;
					} else {
						// Larger backward jumps add exactly the jump to the offset, so time
						// resumes at the last value returned.
						OctoSystem.offset = offset-jump;
						millis = expected;
					}
				} else {
					// Backward jumps of up to 100 ms return the last value again, and the offset
					// stays.
					millis = expected;
				}
			} else {
				// first call: the clock starts at 1
				OctoSystem.offset = 1-millis;
				millis = 1;
				jump = 0;
				printMode = 0;
			}
			OctoSystem.lastCalled = millis;
		}
		
		if (printMode!=0) Logger.log(ServiceLocator.get().clockName()+" (="+timestamp
				+") jumped "+Durations.format(jump),
				printMode|0x1000, "OctoSys");

		return millis;
	}
	
	/** A view of the time as reported by the system clock. */
	public static long wallClockMillis() {
		return System.currentTimeMillis();
	}
	public static void report(AbstractTextAppender dest, Throwable t) {
		DiagnosticsUtil.report(dest, t);
		DiagnosticsExtras.append(dest);
	}
	
	public static final long requirePositive(long l) {
		if (l<=0) 
			Assertions.checkLogged(false, "Non-positiv millis");
		return l;
	}

	public static long now() {
		return currentMillis();
	}

	public static void exit(int code) {
		System.exit(code); 
	}
}
