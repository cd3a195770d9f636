/*
 * Status core for objects that shut down. status starts at 10000, and the reason stays null while
 * the object runs. The shutdown helpers convert their arguments into a code and a reason and pass
 * them to the abstract doShutdown. setStatus records the pair and checks, by logging only, that
 * code 40001 goes with NullReason.INSTANCE and no other reason. Child-stop notices are built
 * lazily from the stored reason. The status queries interpret the code through RunStatus.
 */
package prirono;

/**
 * Simple core for status objects.
 */
public abstract class ShutdownBase extends StatusBase implements Shutdownable
{
    protected final boolean shutdownFrom(Shutdownable sh, String comment)
    {
        return adoptStatusFrom(sh, comment, null);
    }

    protected final boolean failWith(String comment)
    {
        // Every failure uses the fixed code 40099, with the comment string as the reason.
        return doShutdown(40099, comment);
    }

    /**
     * Shuts down with the status and reason of another object.
     */
    protected final boolean adoptStatusFrom(Shutdownable sh, String comment, String comment2)
    {
        // Returns false right away if already shut down, without reading sh.
        if (isShutdown()) return false;
        int status = sh.getStatus();
        Object reason = sh.getReason();
        // A null reason means sh is still running. Its describe() text becomes the reason, and the
        // code is forced to 40025 with a log line.
        if (reason == null) {
            reason = sh.describe();
            Logger.log("Attempt to take over status from running object!"
                    , 5, "ShtdnComn");
            if (comment2 == null) comment2 = " (something is wrong, see above)";
            status = 40025;
        } else {
            // The reason is wrapped with sh and the comment, except when the comment is empty or
            // the reason is NullReason.INSTANCE. That exception keeps the 40001/NullReason pairing
            // that setStatus checks.
            if (comment != null && comment.length() != 0 && reason != NullReason.INSTANCE) {
                reason = new TaggedValue(sh, comment);
            }
        }
        // A log line is written only when a second comment was given or was forced by the
        // still-running case.
        if (comment2 != null) {
            Logger.log(this + " shuts down with " + reason + " because "
                + comment2, 15, "ShtdnComn");
        }
        return doShutdown(status, reason);
    }

    @Override
    public String describe()
    {
        // The field is read once, so the null test and the toString call see the same value.
        Object reason = this.reason;
        if (reason != null) return reason.toString();
        return RunStatus.nameOf(status);
    }

    @Override
    public final int getStatus()
    {
        return status;
    }

    @Override
    public final boolean isCompleted()
    {
        return status == 40001;
    }

    @Override
    public final boolean isShutdown()
    {
        return RunStatus.isShutdownCode(status);
    }

    @Override
    public final boolean isStopping()
    {
        return RunStatus.isRunningCode(status);
    }

    @Override
    public Object getReason()
    {
        return reason;
    }

    protected final boolean shutdownWithCode(int code)
    {
        return doShutdown(code, reasonFor(code));
    }

    protected final void cancelChild(Stoppable stoppable, ChildStop cs)
    {
        // Callback2 children are always cancelled, with a recursive note. Other children are
        // notified only while they are still stopping.
        if (stoppable == null) return;
        if (stoppable instanceof Callback2) {
            ((Callback2) stoppable).cancelWith(cs.withNote("nevermind (recursively) ", this));
        }
        else {
            if (stoppable.isStopping()) {
                stoppable.onChildShutdown(cs.withNote("nevermind ", this));
            }
        }
    }
    
    @Override
    public void onChildShutdown(ChildStop cs)
    {
        notifyStopListeners(cs);
    }

    protected final ChildStop getChildStop()
    {
        // The first call fixes the notice and every later call returns it. If it is first built
        // while the reason is null, the stop based on NONE stays cached.
        if (childStop == null) {
            if (reason == null) {
                Logger.log("Attempt to stop a child while we're still running"
                    , 5, "ShtdnComn");
                childStop = ChildStop.NONE.forSource(this);
            }
            else {
                childStop = ChildStop.of(this, reason);
            }
        }
        return childStop;
    }

    static final Object reasonFor(int code)
    {
        // Falls back to the status name when ReasonTable has no entry for the code.
        Result err = ReasonTable.forCode(code);
        if (err != null) return err;
        return RunStatus.nameOf(code);
    }

    protected final boolean shutdownWithReason(Result reason)
    {
        // A null reason is logged and replaced with code 40025 and the text "(null)".
        if (reason == null) {
            Logger.log(this + " tries to shut down with a null reason!"
                , 5, "ShtdnComn");
            return doShutdown(40025, "(null)");
        }
        return doShutdown(reason.getCode(), reason.getDetail());
    }

    /**
     * Shuts the object down with the given code and reason.
     *
     * @param code
     * @param reason
     * @return
     */
    protected abstract boolean doShutdown(int code, Object reason);

    /**
     * Current run status code.
     */
    protected int status = 10000;

    /**
     * The reason for which the object shut down; null while running.
     */
    private Object reason;
    /**
     * Stop notice handed to children, created on demand.
     */
    ChildStop childStop;

    protected final void setStatus(int status, Object reason)
    {
        // These checks only log. The assignment below still goes ahead when they fail.
        Assertions.checkLogged(RunStatus.isShutdownCode(status),
            "prirono.syncexec2.shutdown.ShutdownCommon.java(ShutdownCommon.java:72)");
        Assertions.checkLogged(reason != null,
            "prirono.syncexec2.shutdown.ShutdownCommon.java(ShutdownCommon.java:73)");
        if ((status == 40001) != (reason == NullReason.INSTANCE)) {
            Assertions.checkLogged(false,
                "Code = " + status + "; reason=" + reason + " [" + reason.getClass().getCanonicalName() + "]"
                + " for " + this);
        }
        // The reason is stored before the status, so a reader that sees a shutdown code sees a
        // reason already set.
        this.reason = reason;
        this.status = status;
    }
}
