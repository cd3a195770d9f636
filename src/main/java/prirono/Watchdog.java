/*
 * Single background thread that periodically walks the registered components, calling
 * checkActivity with the time since the last walk and whether timeouts are allowed. After each
 * walk it sleeps in 5-second steps; an overlong step means the process was held up, so the next
 * walk forbids timeouts. After a round with no active task, it waits until awaken signals it.
 * attach creates the thread on first use and registers components, which leave the set when they
 * close.
 */
package prirono;

import prirono.util.xml.XmlNodeView;

public final 
class Watchdog extends OctoThread
{
  private static final Monitor creationLock = Monitor.create("WatchdogThread creation") ;
  private static  Watchdog instance ;
  private final Clock clock ;
  private Component activeTask;
  private final  Monitor lock2 = Monitor.create(this) ;
  private boolean sleeping = false ;
  private final   prirono.jvmstats.util.ObjectSet threads = ( new   prirono.jvmstats.util.ObjectSet() ) ;

  /**
   * main loop
  **/
  @Override
  public  void runLoop()
  {
    final long WALK_DURATION = 300L ; // ms

    // wakeup_active remembers the task that was active in the previous round;
    // counter counts the rounds in which no task has been active
    int counter = 0 ;
    Component wakeup_active = null ;
    restart:
    while (true)
    {
      long started = clock.currentMillis() ; // when walking begins
      pause(WALK_DURATION) ;
      boolean allow_timeout = false ; // tasks may only time out after an undisturbed round

      while (true)
      {
        Logger.log("Watchdog thread walks its round" + (wakeup_active!=null?(" ("+wakeup_active.name+" has been active)"):""), 100,"watchdog") ;

        Object[] threads ;
        synchronized (lock2)
        {
          // The set is copied under the lock, so components can register or close while the walk
          // runs without holding the lock.
          threads = this.threads.keys() ; 
        }
        long walked = clock.currentMillis() ;
        int duration = (int)(walked - started) ;

        for (int i = 0; i< threads.length; i++)
        {
          Component task = (Component)threads[i] ;
          // A component that reports activity becomes activeTask, which keeps the thread out of
          // its idle wait after this round.
          if (task.checkActivity(duration, allow_timeout)) this.activeTask = task ;
        }

        // at the end of the round, six sleeps of 5 seconds are made. If one of them
        // takes much longer, the whole process was held up: sleep until 30 seconds
        // after the walk and walk again without allowing timeouts
        int sleeps = 0 ;
        long before_sleeping = walked ;
        while (true)
        {
          if (sleeps >= 6)
          {
            synchronized (lock2)
            {
              // The round's active task is moved out and cleared, so the next round starts with
              // none recorded.
              wakeup_active = activeTask ;
              activeTask = null ;
              allow_timeout = true ;
              if (wakeup_active!=null) counter = 0 ;
              else if (++counter>=0)
              {
                Logger.log("Watchdog thread is bored and goes to sleep", 100,"watchdog") ;              
                sleeping = true ;
                // waitForSignal returns after awaken signals lock2; the thread then restarts with
                // a fresh 300 ms pause and timeouts off.
                lock2.waitForSignal() ;
                sleeping = false ; 
                continue restart ;
              }
            }
          }
          else
          {
            pause(5000L) ;
            long after_sleeping = clock.currentMillis() ;
            // A 5-second pause counts as normal if it ended within 6666 ms of the previous one.
            if (after_sleeping - before_sleeping <= 6666L)
            {
              sleeps++ ;
              before_sleeping = after_sleeping ;
              continue ;
            }
            // Example: if the walk was at 0 and a pause ends at 20000, 10000 ms remain until the
            // 30-second mark, so the thread sleeps 10000 ms and walks again with timeouts off.
            long remaining = 30000L + walked - after_sleeping ;
            if (remaining > WALK_DURATION) pause(remaining) ; // sleep some more
            else pause(WALK_DURATION) ;
            allow_timeout = false ;
          }
          started = walked ;
          break ;
        }
      }
    }
  }
  public static Watchdog attach(final Component request)
  {
    XmlNodeView config = request.getConfig().getNode() ;

    // UseWatchdogThread defaults to true unless the config node is named Scheme.SERVICE,
    // Scheme.EMBEDDED or Scheme.LOCAL; the names are compared by reference.
    if (!prirono.util.XmlConfig.getBoolean(config,
      "UseWatchdogThread",
      (config.getName()!=Scheme.SERVICE) &&
      (config.getName()!=Scheme.EMBEDDED) &&
      (config.getName()!=Scheme.LOCAL))) return null ;

    synchronized (creationLock)
    {
      // Creation and launch happen under creationLock, so one thread is started for all
      // components.
      if (instance==null) (instance = new Watchdog()).launch() ;
    }
    instance.register(request) ;
    return instance ;
  }

  private void register(final Component request)
  {
    synchronized (lock2)
    {
      this.threads.add(request) ;
    }
  
    request.addCloseHook(
	 new Runnable() {
        public void run()
        {
          synchronized (lock2)
          {
            Watchdog.this.threads.remove(request) ;
            if (Watchdog.this.activeTask==request) Watchdog.this.activeTask = null ;
          }
        }
      }) ;
  }
  
  Watchdog()
  {
    super("watchdog") ;
    this.clock = new SystemClock3() ;
  }

  boolean awaken(final Component handle)
  {
    // Returns false without locking when a task is already recorded; otherwise it records the
    // handle and signals the thread if it is sleeping.
    if (this.activeTask !=null) return false ; 
      
    synchronized (lock2)
    {
      this.activeTask = handle ;
      if (sleeping)
      {
        Logger.log("Watchdog thread awakened by "+handle,100,"watchdog") ;  
        lock2.signal() ; 
      }

      return true ;
    }
  }

}
