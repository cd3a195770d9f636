/*
 * Sends the request, wrapped by LogChainBase.create together with its content, on the channel of
 * the owning connect task.
 */
package prirono;

public
class SendTask implements Runnable
  {
    final TcpConnectTask owner;
    private final Request2 request;
    @Override
    public void run()
    {
      owner.channel.send(LogChainBase.create(request,request.getContent())) ;
    }
    SendTask(TcpConnectTask owner, Request2 request)
    {
      this.owner=owner;
      this.request=request;
    }
  }
