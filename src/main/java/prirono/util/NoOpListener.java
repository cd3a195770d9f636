package prirono.util;

import prirono.CompletionListener;

/**
 * A {@link CompletionListener} that does nothing.
 */
public class NoOpListener implements CompletionListener {

	/**
	 * @see prirono.CompletionListener#run()
	 */
	@Override
	public void run() {
	}

	@Override
	public String toString() {
		// Fixed name shown in logs.
		return "arNothingEq";
	}

	NoOpListener() {
	}
}
