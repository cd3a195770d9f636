package prirono;

import prirono.jvmstats.ThreadDescriber;
import prirono.jvmstats.util.HashMap;
import prirono.platform.ServiceLocator;
import prirono.util.CharArrayBuilder;
import prirono.util.IntCounter;

/**
 * Abstraction of a thread that is executed on a pooled Java thread of a given priority.
 */
public class OctoThread {

    /**
     * Guarded by lock; start() accepts only state 0, so a thread can be started once.
     */
    private int state = 0; // 0 = not started, 1 = running, 2 = sleeping

    private final Monitor lock = Monitor.create(this);

    private Thread thread = null;

    private OctoRunnable runnable; // either this or the run() method in subclass

    private final String suffix;

    static final IntCounter suffixGenerator;
    private static final PriorityThreadPool[] priorityLevels;

    static {
        // Index 0 stays null so that priorities 1 to 10 index the array directly.
        priorityLevels = new PriorityThreadPool[11];
        for (int i = 1; i <= 10; i++) {
            priorityLevels[i] = new PriorityThreadPool(i);
        }
        suffixGenerator = new IntCounter();
    }

    private String name;

    private static final HashMap threadMap = new HashMap();
    private static final Monitor threadLock = Monitor.create("javaToOctoThread");

    private PooledThread runningThread;
    private final int priority;

    // identity to be used for logging etc
    private ThreadIdentity threadInfo;

    private static ThreadExceptionHandler exceptionHandler = new ThreadExceptionHandler();

    /**
     * Create a thread running with a default priority 5.
     * @param name - name of the thread
     */
    public OctoThread(String name) {
        this(name, 5);
    }

    /**
     * This constructor is used for subclasses that will implement the "run" method instead of providing
     * a runnable instance.
     */
    public OctoThread(String name, int priority) {
        if (priority < 1 || priority > 10) {
            Assertions.check(false, "Thread priority out of range: " + priority);
        }
        // The counter suffix keeps names distinct when several threads share a base name.
        suffix = "-" + suffixGenerator.addAndGet(1);
        this.name = name + suffix;
        this.priority = priority;

        Thread t = Thread.currentThread();
        // Threads created from an OctoThread inherit its identity object rather than a copy.
        OctoThread parentOctoThread = lookup(t);
        if (parentOctoThread != null) {
            threadInfo = parentOctoThread.getThreadInfo();
        }
        else {
            // take name in first word of the Java thread if not an OctoThread
            String javaName = t.getName();
            // Only a space after position 0 truncates; a leading space keeps the whole name.
            int pos = javaName.indexOf((int) ' ');
            if (pos > 0) {
                javaName = javaName.substring(0, pos);
            }
            threadInfo = new ThreadIdentity(javaName);
        }
    }

    /**
     * @param name - name of the thread
     * @param runnable - described what this thread should do when it is running
     */
    public OctoThread(String name, OctoRunnable runnable) {
        this(name);
        this.runnable = runnable;
    }

    /**
     * Zero returns at once without sleeping or yielding; negatives are logged, not slept.
     */
    public static void sleepOrYield(int microseconds) {
        if (microseconds < 0) {
            Assertions.checkLogged(false, "prirono.lang.OctoThread.java(OctoThread.java:414)");
        }
        if (microseconds > 0) {
            ServiceLocator.getInstance().sleep(microseconds);
        }
    }

    public final String getName() {
        synchronized (lock) {
            return name;
        }
    }

    public static String describeQueues() {
        CharArrayBuilder sb = new CharArrayBuilder();
        for (int i = 0; i < priorityLevels.length; i++) {
            PriorityThreadPool t = priorityLevels[i];
            if (t != null) {
                sb.appendString(t.describe());
            }
        }
        return sb.toString();
    }

    public final String getIdentity() {
        synchronized (lock) {
            return threadInfo.id;
        }
    }

    public static String currentIdentity() {
        // try to find current OctoThread
        OctoThread current = current();
        if (current != null) {
            return current.getIdentity();
        }
        else {
            // Identity reported for threads that are not OctoThreads.
            return "defbr";
        }
    }

    public void run() throws Throwable {
        runnable.run();
    }

    public static String currentName() {
        Thread t = Thread.currentThread();
        OctoThread octoThread = lookup(t);
        if (octoThread != null) {
            return octoThread.getName();
        }
        else {
            return t.getName();
        }
    }

    private static OctoThread lookup(Thread thread) {
        // Pooled threads carry their OctoThread directly; other Java threads are looked up in
        // threadMap under threadLock.
        if (thread instanceof PooledThread) {
            return ((PooledThread) thread).getOctoThread();
        }
        else {
            synchronized (threadLock) {
                OctoThread oThread = (OctoThread) threadMap.get(thread);
                if (oThread != null) {
                    return oThread;
                }
            }
        }
        return null;
    }

    /**
     * Marks this thread as sleeping and renames the running Java thread accordingly.
     */
    final void markSleeping() {
        synchronized (lock) {
            // Assumes runningThread is set, i.e. start() has run.
            runningThread.setName("Sleeping OctoThread");
            state = 2;
            // Wakes waiters on lock so they see the state change.
            lock.signal();
        }
    }

    public final String getStatus() {
        synchronized (lock) {
            if (state != 1) {
                return "NOT RUNNING";
            }
            // Falls back to thread when no pooled thread is assigned.
            if (runningThread == null) {
                return ThreadDescriber.describe(thread);
            }
            else {
                return ThreadDescriber.describe(runningThread);
            }
        }
    }

    /**
     * Sets a new identity and renames the running thread, if there is one.
     */
    public final void setIdentity(String identity) {
        synchronized (lock) {
            threadInfo = new ThreadIdentity(identity);
            if (runningThread != null) {
                runningThread.setName(buildThreadName());
            }
        }
    }

    /**
     * Called with lock held; result is "identity/name" when an identity id exists.
     */
    private String buildThreadName() {
        if (threadInfo != null && threadInfo.id != null) {
            return threadInfo.id + "/" + name;
        }
        else {
            return name;
        }
    }

    /**
     * Start execution of the thread.
     */
    public final void start() {
        synchronized (lock) {
            if (state != 0) {
                throw new IllegalThreadStateException();
            }
            state = 1;
            // take pooled threads until one accepts this OctoThread
            while (true) {
                runningThread = priorityLevels[priority].takeThread();
                if (runningThread.assign(this, buildThreadName())) {
                    break;
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "OctoThread " + name;
    }

    public static OctoThread current() {
        return lookup(Thread.currentThread());
    }

    /**
     * Thread identity for logging purposes.
     */
    public final ThreadIdentity getThreadInfo() {
        synchronized (lock) {
            return threadInfo;
        }
    }

    public final void reportException(Throwable e) {
        exceptionHandler.handle(this, e);
    }

    public static void sleep(long milisec) {
        if (milisec < 0) {
            Assertions.checkLogged(false, "Negative sleep parameter");
        }
        if (milisec == 0) {
            return;
        }
        // Microseconds are handed over in int-sized steps, so long sleeps are not narrowed.
        for (long us = milisec * 1000; us > 0; us -= Integer.MAX_VALUE)
            ServiceLocator.getInstance().sleep((int) Math.min(us, Integer.MAX_VALUE));
    }
}
