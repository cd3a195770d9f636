/*
 * Applies one shared Result to each channel of a batch in array order, then tells the selector the
 * batch is complete and notifies its owner.
 */
package prirono;

public class TaskBatchRunner implements Runnable
	{
	final SelectThread owner;
	private final TcpChannel[] tasks;
	private final Result context;

	@Override public void run() 
		{
		for(int n=0;n<tasks.length;n++) tasks[n].applyResult(context);
		TcpSelector.completeBatch(SelectThread.getFactory(owner),context);
		TcpSelector.notifyOwner(SelectThread.getFactory(owner),SelectThread.getFactory(owner));
		}

	TaskBatchRunner(final SelectThread owner,final TcpChannel[] tasks,final Result context)
		{
		this.owner=owner;
		this.tasks=tasks;
		this.context=context;
		} 
	}
