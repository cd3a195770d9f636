/*
 * Runs one blocking accept and acts on its outcome: createResult stores the accepted Connection in
 * a field, and onComplete either registers it with the owner on success, or closes it and reports
 * completion on failure.
 */
package prirono;

import java.io.IOException;

public final class AcceptTask extends OpBlocking
	{
	final Owner owner;
	final Acceptor acceptor;
	final Runnable onAccept;
	Connection connection;

	@Override protected Result createResult() 
		{
		try { connection=acceptor.accept(); }
		catch(final IOException e) { Logger.log(e,"While accepting on "+acceptor,10,"osf2tcp"); return ErrorResult.failure(40102,e.getMessage()); }
		return NullReason.SUCCESS;
		}

	@Override protected void onComplete()
		{
		if(succeeded())
			{ if(connection!=null) owner.registerConnection(null,connection); }
		else 
			{ if(connection!=null) connection.close(computeResult()); owner.complete(this,"accept"); }
		// This is checked after both branches, so a failed accept still rearms when the owner
		// allows it.
		if(owner.shouldRearm()) 
			acceptor.rearm(onAccept);
		}

	AcceptTask(final Owner owner,final Acceptor acceptor,final Runnable onAccept,final String origin) { super(owner.getComponent(),origin); this.owner=owner; this.acceptor=acceptor; this.onAccept=onAccept; attachTo(owner); }
	}
