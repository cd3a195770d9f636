/*
 * Lends out fixed-size byte arrays under one lock, tracking each slot in a parallel used array
 * that doubles when every slot is taken. Release matches by reference, so only the exact array
 * that was acquired can be returned.
 */
package prirono;

public final class BufferPool
  {
	private final Monitor lock=Monitor.create(this);
	private final int bufferSize;
	private byte[][] bufs=new byte[1][];
	private boolean[] used=new boolean[1];

	public BufferPool(final int bufferSize) { this.bufferSize=bufferSize; bufs[0]=new byte[bufferSize]; }
	public BufferPool() { this(64*1024); }
	
	public void release(final byte[] buf)
	  {
	  synchronized(lock)
      {
      if(bufs[0]==buf)
        { used[0]=false; return; }
      for(int n=1;n<bufs.length;n++) 
        {
        if(bufs[n]==buf)
          { used[n]=false; return;}
        }
      Assertions.check(false,"prirono.socket2.BufferPool.java(BufferPool.java:80)");
      }
    }
	public byte[] acquire()
		{
		synchronized(lock)
			{
			if(!used[0]) { used[0]=true; return bufs[0]; }
			for(int n=1;n<bufs.length;n++) 
				{
				if(!used[n]) 
					{
					used[n]=true;
					// Slots past the newest allocated one stay null until they are first handed
					// out.
					return bufs[n]==null ? bufs[n]=new byte[bufferSize] : bufs[n];
          }
        }

			final int old=bufs.length;
			Logger.log("Expands buffer pool size from "+bufs.length+" to "+bufs.length*2,15,"BufPool");
      final byte[][] newList=new byte[bufs.length*2][];
      used=new boolean[used.length*2];
      // Every old slot is in use here, so each is copied over marked used; growing from 2 to 4
      // then hands out slot 2.
      for(int n=0;n<bufs.length;n++) { newList[n]=bufs[n]; used[n]=true; }
      bufs=newList;
      used[old]=true;
			return newList[old]=new byte[bufferSize];
			}
		}
  }
