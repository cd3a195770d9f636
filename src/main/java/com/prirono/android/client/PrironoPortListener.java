package com.prirono.android.client;

/**
 * Told the loopback address and port of the Prirono client once it listens.
 */
public interface PrironoPortListener {
	void onPortBound(String ip, int port);
}
