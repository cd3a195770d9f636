/*
 * Opens a TCP channel, locally when the endpoint is null, and starts connecting it to the
 * requested address. onComplete passes an already connected channel to the scheduler. When the
 * connect is still pending, it adds a SendTask to the scheduler and sets a channel callback. On
 * failure it closes any channel and tells the scheduler the task finished.
 */
package prirono;

import java.io.IOException;

public class TcpConnectTask extends OpBlocking
	{
	final Request2 scheduler;
	final Owner2 owner;
	private final TcpSelector connector;
	private final LocalAddress request;
	private final Endpoint endpoint;
	private final boolean secure;
  TcpChannel2 channel;
	boolean connected;

	@Override protected Result createResult()
		{
		final TcpChannel2 result;
		try
			{
			result=channel=endpoint==null? connector.openLocal():connector.connect(secure,endpoint);
			}
		catch(final IOException e) {  Logger.log(e,"Caught while connecting to "+request,15,"osf2tcp"); return ErrorResult.failure(40102,e.getMessage()); }
		try
			{
			connected=result.connect(request.address);
			}
		catch(final IOException e) { return ErrorResult.failure(40100,e.getMessage()); }
		return NullReason.SUCCESS;
		}

	@Override protected void onComplete()
		{
		if(succeeded()&&connected) scheduler.onConnected(channel);
		else if(succeeded()) //Connection still pending: wait for the channel's callback.
			{
			final SendTask t=new SendTask(this,scheduler); scheduler.addTask(t);
			channel.setCallback(new Callback(this,scheduler,t));
			}
		else
			{
			// channel is null if opening failed, but set if only the connect call failed, in which
			// case it is closed with the failure result.
			if(channel!=null) channel.close(computeResult());
			scheduler.finish(this,"connecter");
			}
		}

	TcpConnectTask(final Owner2 owner,final Component pool,final String name,final Endpoint endpoint,final TcpSelector connector,final boolean discard,final LocalAddress request,final Request2 scheduler)
		{
		super(pool,name);
		this.owner=owner;
		this.endpoint=endpoint;
		this.connector=connector;
		// The discard parameter is stored as the secure flag that is passed to connect.
		this.secure=discard;
		this.request=request;
		this.scheduler=scheduler;
		}
	}
