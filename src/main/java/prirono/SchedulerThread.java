/*
 * Drives a Component's scheduler from its own thread. Under the component lock, computeDelay
 * either collects runnable tasks into pending or works out a wait, and runSlice then runs them
 * outside the lock, followed by timed tasks already due. run registers the thread against its
 * component for its lifetime. On exit it unregisters, flags a component that was not shut down,
 * reports leftover timed tasks and passes any error to the timer.
 */
package prirono;

import prirono.jvmstats.DiagnosticsUtil;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.Sequence;
import prirono.platform.ServiceLocator;
import prirono.util.ArraySort;
import prirono.util.ByteStrings;
import prirono.util.CharArrayBuilder;

public final class SchedulerThread extends OctoThread
  {
  final Component owner;
  final CircularArray pending=new CircularArray(32);
  long nextDueTime=0;

  //Returns -Long.MAX_VALUE to stop, -Long.MAX_VALUE+1 when pending tasks can run now, otherwise the time to wait.
  long computeDelay()
    {
    owner.sliceRunning=false;
    boolean loopStart;
    {
    // A new slice starts once sliceCount, which runTask raises per task, reaches the limit; the
    // limit then moves one slice length ahead.
    final boolean newSlice=owner.sliceCount>=Component.sliceLimit(owner);
    if((loopStart=newSlice))
      {
      Component.currentTick(owner);
      Component.setNextSlice(owner,owner.sliceCount+Component.sliceLength(owner));
      }
    }
    // Urgent tasks go in before ready ones, so they run first.
    if(!owner.urgentTasks.isEmpty()) pending.addAll(owner.urgentTasks);
    if(!owner.readyTasks.isEmpty()) pending.addAll(owner.readyTasks);
    // Only one inbox item is taken, and only if nothing else is pending.
    if(pending.isEmpty()&&!owner.inbox.isEmpty()) pending.add(owner.inbox.poll());
    // Loop tasks run directly only within 10 ticks of the last inbox dispatch; otherwise they are
    // sent through the inbox further below.
    if(pending.isEmpty()&&!owner.loopTasks.isEmpty()&&Component.currentTick(owner)<owner.lastLoopTime+10)
      {
      pending.addAll((Sequence)owner.loopTasks);
      owner.loopTasks.clear();
      }
    // After shutdown with nothing pending, keyed items are drained in key order as one batch.
    // Otherwise the idle task runs until it reports idle, which ends the thread.
    if(pending.isEmpty()&&owner.isShutdown())
      {
      if(!owner.pendingKeyed.isEmpty())
        {
        final Object[] ks=owner.pendingKeyed.keys();
        ArraySort.sort(ks,KeyComparator.INSTANCE);
        final Object[] all= new Object[ks.length]; for(int n=0;n<ks.length;n++) all[n]=owner.pendingKeyed.remove(ks[n]);
        pending.add(new PendingBatch(this,all));
        }
      else if(owner.idleTask.isIdle()) return -Long.MAX_VALUE;
      else pending.add(owner.idleTask);
      if(pending.isEmpty()) return -Long.MAX_VALUE+1;
      }
    if(!pending.isEmpty()) 
      { 
      owner.idleCount++; 
      return -Long.MAX_VALUE+1; 
      }

    if(!loopStart) Component.currentTick(owner);
    long t=0;
    // Without timed tasks t stays 0. A due time already reached means run now; otherwise t is the
    // delay to the earliest one, e.g. due 105 at time 100 gives toDelay(5).
    if(owner.timedTasks.isEmpty()) 
      { nextDueTime=0; t=0; }
    else if((nextDueTime=(Long)owner.timedTasks.peek())>owner.currentTime) t=OctoSystem.toDelay(nextDueTime-owner.currentTime);
    else { owner.idleCount++; return -Long.MAX_VALUE+1; }
    // Leftover loop tasks go to the inbox one by one. The wait drops to one tick so the inbox is
    // picked up soon, and lastLoopTime restarts the 10-tick window.
    if(!owner.loopTasks.isEmpty())
      {
      do 
        { 
        final Runnable r=(Runnable)owner.loopTasks.take();
        owner.inbox.dispatch(4,r);  
        }
      while(!owner.loopTasks.isEmpty());
      t=1; nextDueTime=owner.currentTime+1;  owner.lastLoopTime=owner.currentTime;
      }
    owner.currentTask=null; owner.tickCount++;
    owner.sliceRunning=true;
    return t;//Do actual Sleeping
    }  //computeDelay

  private void runLoop()
    {
    while(!owner.stopped)
      {
      pending.clear();
      long t;
      // computeDelay is retried under the lock while the timer's waitUntil returns true; the two
      // sentinels leave the loop to run a slice or to end the thread.
      loop: while(true)
        {
        synchronized(owner.lock)
          {
          do
            {
            t=computeDelay();
            if(t==-Long.MAX_VALUE+1) break loop;
            if(t==-Long.MAX_VALUE) return;
            }
          while(Component.getTimer(owner).waitUntil(owner.lock,t));
          }
        // This is reached only with the lock released; the loop then recomputes the delay.
        Component.getTimer(owner).sleepUntil(t);
        }
      runSlice();
      }
    }
  
  @Override public void run()
    {
    if(owner.initTask!=null) runTask(owner.initTask);
    Logger.log("Internal thread '"+owner.componentName+"' by developer "+owner.author+" started. Native thread id is "+ServiceLocator.getInstance().nativeThreadId(),15,"syncts");
    DiagnosticsUtil.enterComponent(owner);
    synchronized(Component.registryLock())
      {
      // Each thread may map to only one component; an existing mapping is reported through
      // Assertions.
      if(Component.registry().put(Thread.currentThread(),owner)!=null) 
        Assertions.checkLogged(false,"prirono.syncexec2.SyncTSComponent.java(SyncTSComponent.java:780)");      
      }
    Throwable ret=null;
    try //main worker loop
      {
      initialize();
      runLoop();
      }
    catch(final Throwable e)
      {
      Logger.log(e,"When doing scheduleded work",5,"syncts");
      // Marking the owner abandoned also skips the leftover-task report in finally.
      owner.running=false; owner.abandoned=true;
      CheckedObject.setCheckEnabled(false);
      ret=e;
      if(e instanceof RuntimeException) throw (RuntimeException)e;
      else if(e instanceof Error) throw (Error)e;
      else throw new RuntimeException(e);
      }
    finally
      {
      DiagnosticsUtil.enterComponent(null);
      synchronized(Component.registryLock())
        {
        final Object obj=Component.registry().remove(Thread.currentThread());
        if(obj!=owner)
          Assertions.checkLogged(false,"prirono.syncexec2.SyncTSComponent.java(SyncTSComponent.java:815)");      
        }
      if(!owner.isShutdown())
        {
        Logger.log("Worker thread in "+owner+" exits without being shut down",10,"syncts");
        Component.fail(owner,40025);
        }
      if(!owner.stopped)
        {
        try
          {
          if(!owner.abandoned&&!owner.timedTasks.isEmpty())
            {
            final CharArrayBuilder x=new CharArrayBuilder();
            final IIterator i=owner.timedTasks.elementIterator();
            while(i.hasNext()) x.appendObject(i.next()).appendChar('\n');
            if(!x.isEmpty())
              {
              Logger.log(x,this+"' is shutdown but has "+owner.timedTasks.size()+" things to do in the future",5,"syncts");
              Logger.log("Tasks which are not yet completed before "+owner.getDeadline()+":\n"+ByteStrings.format(owner.timedTasks,true),20,"syncts");
              }
            }
          }
        catch(final Throwable e) { if(e instanceof Error) throw (Error)e; Logger.log(e,"When calling exit handlers",5,"syncts"); }
        }
      Component.getThreadLock().acquire();
      Component.setCurrent(owner,owner);
      Logger.log("Internal thread '"+owner.componentName+"' exits with status "+owner.getExitStatus(),15,"syncts");
      Component.getTimer(owner).setFailure(ret);
      Component.getThreadLock().release();
      }
    }

  private void runTask(final Runnable totry)
    {
    owner.sliceCount++;
    owner.currentTask=totry;
    // Component-level tracing is switched off after one logged task.
    if(Component.isTracing(owner)||owner.traceLevel>0)
      { Logger.log(this+" will now run '"+totry+"'",100,"syncts"); Component.setTracing(owner,false); }
    try { totry.run(); } 
    catch(final Throwable e) 
      { 
      // Errors propagate and end the thread; other throwables go to the error handler and the
      // slice continues.
      if(e instanceof Error) throw (Error)e;
      Logger.log(e,"Caught in "+this+" while running "+totry,5,"syncts");
      Component.getErrorHandler(owner).handle(e);
      }
    }

  SchedulerThread(final Component owner) { super("/"+owner.componentName); this.owner=owner; }

  void initialize()
    {
    owner.sliceRunning=false;
    if(owner.sliceHook!=null) 
      owner.sliceHook.apply(owner);
    Component.getShutdownTracker(owner).enter("component");
    startThread();
    }
  static Component getOwner(SchedulerThread x) { return x.owner; }

  void runSlice()
    {
    if(owner.sliceHook!=null) 
      Component.setTracing(owner,owner.sliceHook.apply(owner));
    if(owner.traceLevel>0) 
      {
      final CharArrayBuilder x=new CharArrayBuilder();
      for(IIterator i=pending.listIterator();i.hasNext();) x.appendString("\n  ").appendObject(i.next());
      Logger.log(this+" starts slice with "+pending.size()+" toRunNow tasks:"+x,20,"syncts");
      }
    // Timed tasks due at or before the slice start time run after the pending list; those added
    // later with later due times wait for another pass.
    owner.sliceDeadline=owner.currentTime; 
    while(!pending.isEmpty()&&!owner.stopped) runTask((Runnable)pending.removeFirst());
    while(!owner.stopped)
      {
      final Long first=(Long)owner.timedTasks.peek();
      if(first!=null&&first<=owner.sliceDeadline) runTask((Runnable)owner.timedTasks.poll()); else break;
      }
    }
  
  private void startThread()
    {
    Component.currentTick(owner);
    owner.octoThread.setRunnable(new ThreadEntry(this));
    owner.octoThread.start();
    }
  }
