package prirono;

/**
 * Write handler that follows status changes of a PollingLoop.
 */
public class StatusWriteListener implements SecondaryHandle
{
    @Override
    public void onStatusChanged()
    {
        int status = owner.pollStatus();
        if (RunStatus.isShutdownCode(status)) {
            owner.handleStatusOf(owner, status);
        }
        else {
            if (status != owner.getStatus(owner)) {
                owner.applyStatusOf(owner, status);
                if (status != 10000) {
                    owner.rebind(owner.getSource(owner), this);
                    if (owner.completionCallback != null) owner.completionCallback.run();
                }
            }
        }
    }

    final PollingLoop owner;

    /**
     * @param owner the PollingLoop whose status is followed.
     */
    StatusWriteListener(PollingLoop owner) {
        this.owner = owner;
    }
}
