/*
 * Static factories that adapt handlers, callbacks, procedures and commands into Runnable or
 * CompletionListener objects, each returning a new wrapper around its arguments.
 */
package prirono.util;

import prirono.Assertions;
import prirono.LogChainBase;
import prirono.Shutdownable;
import prirono.CompletionListener;
import prirono.Stoppable;
import prirono.TaskTarget;
import prirono.Callback2;
import prirono.Command;
import prirono.Handler;
import prirono.Procedure;

/** Helper class for Runnable instances */
public final class Runnables {

    /**
     * Created once through newNoOpListener, which otherwise returns a new instance per call.
     */
    public static final CompletionListener NO_OP_LISTENER = newNoOpListener();

    public static Runnable withExecutor(final Handler handler, final LogChainBase logChain) {
        // getClass throws NullPointerException for a null handler, so the error surfaces here
        // rather than when the task runs.
        handler.getClass();
        return new ExecutorTask(handler, logChain);
    }

    public static Runnable withCompletion(final TaskTarget q, final Runnable r) {
        return new CompletingRunnable(q, r);
    }

    public static Runnable bind(final Runnable r, final Shutdownable shutdownable) {
        return new BoundRunnable(shutdownable, r);
    }

    public static Runnable withDefaultExecutor(Handler handler) {
        return withExecutor(handler, LogChainBase.DEFAULT);
    }

    public static void waitForProcess(Process normal, CompletionListener done) {
        new ProcessWaiter("process waiting", normal, done).launch();
    }

    public static CompletionListener newNoOpListener() {
        return new NoOpListener();
    }

    public static Runnable createWrapped(Callback2 cb, Stoppable stoppable) {
        // The same stoppable is passed both to the task and, as the Shutdownable, to bind.
        return Runnables.bind(newTask(cb, stoppable), stoppable);
    }
    public static Runnable newTask(Callback2 cb, Stoppable stoppable) {
        return new CancelTask(cb, stoppable);
    }

    public static Runnable newCallbackTask(Handler callback, Stoppable stoppable) {
        // Unlike newTask, both arguments are null-checked; note that CallbackTask takes the
        // stoppable first.
        Assertions.requireNonNull(callback);
        Assertions.requireNonNull(stoppable);
        return new CallbackTask( stoppable, callback);
    }

    public static Runnable wrapProcedure(Procedure r) {
        return new ProcedureRunnable(r);
    }

    public static Runnable wrapHandler(Handler r) {
        // Uses the default log chain like withDefaultExecutor, but with no early null check on the
        // handler.
        return new HandlerRunnable(r, LogChainBase.DEFAULT);
    }

    /** Wrap the command as a runnable. */
    public static Runnable wrapCommand(Command r) {
        return new CommandRunnable(r);
    }

}
