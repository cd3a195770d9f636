package prirono;

/**
 * Operation that is performed by a separate blocking thread outside the io thread.
 * Extend this class to specify a blocking operation that may last an unmeasured time and should
 * then be delegated to some external thread.
 */
public abstract class OpBlocking extends ClientBase {

    private OctoThread thread;

    private String description;

    /**
     * Creates an operation to be executed.
     *
     * @param component
     */
    public OpBlocking(Component component, String description) {
        super(component);
        this.description = description;
    }

    /**
     * Static accessors let package code reach the instance members without widening their
     * visibility.
     */
    static void setThread(OpBlocking op, OctoThread t) {
        op.thread = t;
    }

    static void notifyResult(OpBlocking op, Object callback) {
        op.deliver(callback);
    }

    static boolean tryAccept(OpBlocking op, Result result) {
        return op.accept(result);
    }

    /**
     * Here the background thread needs to execute the code
     */
    protected abstract Result createResult();

    @Override
    protected final void execute() {
        // make sure this operation may execute
        if (!begin(this)) {
            return;
        }
        // start up thread here
        thread = new BlockingOpThread(this, description);
        thread.start();
        // thread can be running now and this operation can start doing work
    }

    @Override
    public final String toString() {
        return "OpBlocking:" + description;
    }

    protected final Result wrapResult(Result result) {
        return result;
    }
}
