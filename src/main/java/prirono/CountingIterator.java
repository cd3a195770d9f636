/*
 * Yields count integers starting at base and spaced by step, then returns -1 on every later call
 * to next.
 */
package prirono;

public class CountingIterator implements IntIterator {
	
	int current;
	int remaining;
	private final int step;
	
	@Override
	public int next() {
		if (remaining==0) return -1;
		--remaining;
		int r = current;
		current = r+step;
		return r;
	}
	
	CountingIterator(int base, int count, int step) {
		this.step = step;
		this.current = base;
		this.remaining = count;
	}

}
