/*
 * Binds a key to a registry. Construction stores the entry in the registry's map and hooks the
 * key's closing, so the entry removes itself when the key closes.
 */
package prirono;

public final class RegistrationEntry implements Runnable {
	PrimaryHandle primaryHandle;
	SecondaryHandle secondaryHandle;
	final Registry registry;
	final RegistrationKey key;

	RegistrationEntry(final Registry registry, final RegistrationKey key) {
		this.registry = registry;
		this.key = key;
		Registry.entries(registry).put(key, this);
		key.addCloseHook(this);
	}

  @Override
  public void run() {
		if (Registry.entries(this.registry) != null) {
			Registry.entries(this.registry).remove(this.key);
		}
	}

	/**
	 * On an open key, each held handle goes back to the key, which must implement the matching
	 * holder interface.
	 */
	void release() {if (this.key.isOpen()) {
			if (this.primaryHandle != null) {((PrimaryHandleHolder) this.key)
					.release(this.primaryHandle);
			}
			if (this.secondaryHandle != null) {((SecondaryHandleHolder) this.key).release(
					this.secondaryHandle);
			}
			this.key.removeCloseHook(this);
		}
	}
}
