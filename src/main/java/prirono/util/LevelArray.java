/*
 * Queue with a fixed number of levels, each a CircularArray: addAtLevel appends to one level, and
 * removals scan from level 0 upward, so items come out lowest level first and, within a level, in
 * CircularArray order. count holds the total across all levels, so isEmpty and size need no scan,
 * but it must change with every add and remove.
 */
package prirono.util;

import prirono.Assertions;
import prirono.UnsupportedOpException;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.IIterator;

/** An array of CircularArray items. */
public final class LevelArray implements Collection {

	@Override
	public Object getFirstKey() {
		if(isEmpty()) return null;
		for(int i = 0; i < levels.length; ++i) {
			CircularArray a = levels[i];
			if(!a.isEmpty()) 
				return a.getFirstKey();
		}
		// Reached only if count is positive yet every level is empty, meaning count and the levels
		// disagree.
		Assertions.check(false,"Concurrent error in LevelArray? "+count);
		return null;//Needed for compiling
	}

	public Object removeFirst() {
		if(isEmpty()) return null;
		// count drops before the scan; the isEmpty check above guarantees a nonzero count, so some
		// level should hold an element.
		--count;
		for(int i = 0; i < levels.length; ++i) {
			CircularArray a = levels[i];
			if(!a.isEmpty()) 
				return a.removeFirst();
		}
		Assertions.check(false,"Concurrent error in LevelArray? "+count);
		return null;//Needed for compiling
	}

	@Override
	public boolean isEmpty() { return count==0; }

	public void addAtLevel(int level, Object n) {
		if (level < 0 || level >= levels.length)
			Assertions.check(false,"Got wrong level "+level);

		levels[level].add(n);
		++count;
	}

	/** @param level the number of levels; the lowest levels are popped first. */
	public LevelArray(int level) {
		this.levels = new CircularArray[Math.max(0,level)];
		for (int i = 0; i < levels.length; ++i) {
			this.levels[i] = new CircularArray(0);
		}
	}

	private final CircularArray[] levels; 
	private       int             count; 
	@Override
	public      int size() { return count; }

  @Override public Object[]       keys()                                     {Object[] a=new Object[count]; keys(a,0);return a;}
  @Override public boolean       containsKey(Object key)      {for(int i=0;i<levels.length;++i){if(levels[i].containsKey(key)) return true;} return false;}
  @Override public IIterator     iterator()                   {throw new UnsupportedOpException();}
  @Override public int           keys(Object[] a)             {return keys(a,0);}
  /**
   * Copies each level's keys in level order, moving ofs forward by the number each level wrote.
   */
  @Override public int           keys(Object[] a,int ofs)     {for(int i=0;i<levels.length;++i){ofs+=levels[i].keys(a,ofs);};return count;}

}
