package prirono;

import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.ObjectSet;

/**
 * Scheduled monitoring management for channels
 */
public class TimedComponent extends ChannelBase implements Startable
{
  private Runnable runnable;
  private ObjectSet runnables;

  @Override
  public final void start()
  {
    // Only the initial 10003 status can start; any later call does nothing.
    if (status != 10003) return;
    swapStatus(10000);
    onStart();
  }

  protected void onStart()
  {
  }

  /**
   * Starts the timeout monitor, it needs to be continously triggered to keep it alive
   *
   * @param withinMs How many milliseconds the caller is willing to wait
   */
  public final void scheduleTimeout(int withinMs)
  {
    if (isShutdown()) return;
    // One task is reused so each call reschedules the same timeout, and releaseRunnables can
    // cancel it.
    if (runnable == null) runnable = shutdownTaskFor(ReasonTable.TIMEOUT);
    // Must be called on the component's thread.
    component.checkThread();
    component.schedule((long) withinMs, runnable);
  }

  @Override
  protected void releaseRunnables()
  {
    if (runnables != null) {
      IIterator it = runnables.elements();
      while (it.hasNext()) {
        component.cancel((Runnable) it.next());
      }
    }
    if (runnable != null) component.cancel(runnable);
  }

  /**
   * Default constructor
   */
  public TimedComponent(Component ctx)
  {
    super(ctx);
    status = 10003;
  }
}
