/*
 * Small numeric helpers: random BigInteger selection within an inclusive range, unsigned byte
 * encoding, ceiling division, plus shortcuts for a random long and a minimum of three ints.
 */
package prirono.util;

import java.math.BigInteger;
import java.util.Random;

public final class MathUtils {
	private static final BigInteger ZERO = BigInteger.valueOf(0);

	/**
	 * Returns a value in the inclusive range [over_watch, under_watch]. Equal bounds return the
	 * bound itself, and reversed bounds throw.
	 */
	public static BigInteger randomBetween(final BigInteger over_watch, final BigInteger under_watch, final Random prng) {
		final int min_max = over_watch.compareTo(under_watch);
		if (min_max >= 0) {
			if (min_max > 0) {
				throw new IllegalArgumentException("min > max");
			} else {
				return over_watch;
			}
		} else if (over_watch.signum() < 0 || over_watch.bitLength() > under_watch.bitLength() / 2) {
			// A negative lower bound, or one whose bit length is more than half the upper bound's,
			// is shifted to start at zero so that most draws do not land below it. For example,
			// [1000, 1010] becomes [0, 10], and 1000 is added back.
			return randomBetween(ZERO, under_watch.subtract(over_watch), prng).add(over_watch);
		}
		// Rejection sampling: each draw is uniform over the upper bound's bit length. For example,
		// a maximum of 10 draws from 0..15 and accepts only 0..10.
		for (int i = 0; i < 1000; ++i) {
			final BigInteger r = new BigInteger(under_watch.bitLength(), prng);
			if (r.compareTo(over_watch) >= 0 && r.compareTo(under_watch) <= 0) {
				return r;
			}
		}
		// After 1000 misses, draws with one bit fewer than the span needs, which always stays
		// below the span. A span of 10 draws from 0..7 before the lower bound is added.
		return new BigInteger(under_watch.subtract(over_watch).bitLength() - 1, prng).add(over_watch);
	}

	public static byte[] toUnsignedBytes(final BigInteger n) {
		final byte[] b = n.toByteArray();
		final byte[] r;
		// toByteArray adds a leading zero sign byte when the top bit is set, so 255 gives 00 FF
		// and becomes FF. Zero gives a single 00 byte and so becomes an empty array.
		if (b[0] == 0) {
			r = new byte[b.length - 1];
			System.arraycopy(b, 1, r, 0, b.length - 1);
		} else {
			r = b;
		}
		return r;
	}

	public static int ceilDiv(final int over_watch, final int under_watch) {
		// Rounds up for a positive divisor and a non-negative dividend: 7 and 2 give (7 + 1) / 2 =
		// 4.
		return (over_watch + under_watch - 1) / under_watch;
	}

	public static long nextRandomLong() {
		return HashUtil.RANDOM.nextLong();
	}

	public static int min3(final int a_pri_key, final int b_pri_key, final int c_pri_key) {
		return Math.min(a_pri_key, Math.min(b_pri_key, c_pri_key));
	}

}
