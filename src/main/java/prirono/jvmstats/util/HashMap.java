package prirono.jvmstats.util;

/**
 * String properties handed to the SDK (for example the Android system properties that
 * OctoStatic collects).
 */
public class HashMap extends java.util.HashMap<String, String> {
}
