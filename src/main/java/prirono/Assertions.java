package prirono;

/**
 * Assertion helpers that log failures.
 */
public final class Assertions
{
    /**
     * Asserts a condition; on failure logs and throws an AssertionFailure.
     *
     * @param condition initial boolean result.
     * @param location message used in logs.
     */
    public static void check(boolean condition, String location)
    {
        if (!condition) {
            AssertionFailure ex = new AssertionFailure(location);
            Logger.log(ex, "Assertion failed", "assert");
            throw ex;
        }
    }

    /**
     * Logs an assertion failure without throwing an exception.
     *
     * @param condition initial boolean result.
     * @param location message used in logs.
     */
    public static void checkLogged(boolean condition, String location)
    {
        if (!condition) {
            Logger.log(location, "Assertion failed", "assert");
        }
    }

    /**
     * Helper to assert that an argument is non-null.
     *
     * @param x instance to check.
     */
    public static void requireNonNull(Object x)
    {
        // Throws NullPointerException on null through getClass.
        x.getClass();
    }

    /**
     * Helper to assert that an argument is non-null.
     *
     * @param x instance to check.
     * @param name message of the NPE thrown.
     */
    public static void requireNonNull(Object x, String name)
    {
        if (x == null) throw new NullPointerException(name);
    }
}
