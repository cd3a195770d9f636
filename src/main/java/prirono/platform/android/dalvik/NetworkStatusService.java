package prirono.platform.android.dalvik;

/**
 * Watches the device's network for a Prirono client (see DalvikClient).
 */
public interface NetworkStatusService {
}
