/*
 * Runs once a reader has collected a connection's first bytes. It reads a short from offset 0 as
 * the subport and looks it up in the listener registry under its lock. It then either hands the
 * connection to the bound handler or closes it.
 */
package prirono;

import prirono.util.OctoBuffer;

/**
 Reads the subport number of an incoming connection and hands the
 connection to the listener bound on that subport.
*/
public class SubportDispatcher implements Runnable
	{
  final Listener owner;
  private final Reader reader;
  private final Connection connection;
  private final int autoGreetPort;
  
  SubportDispatcher(final Listener owner,final Reader reader,final Connection connection,final int autogreetPort)
    {
    this.owner=owner;
    this.reader=reader;
    this.connection=connection;
    autoGreetPort=autogreetPort;
    
    }
  @Override public void run()
    {
    if(!reader.isReady()) 
      {
      if(Listener.getSettings(owner).options.verbose) Logger.log(connection.getDescription()+" --> "+Listener.getLabel(owner)+": couldn't read port number: "+reader.describeError(),15,"socksys"); 
      connection.close();
      return;
      }
    OctoBuffer subPort=reader.getBuffer();
    // getShort gives a signed value, so subports above 32767 come out negative; the autogreet
    // check masks with 0xFFFF.
    final short sub=subPort.getShort(0);
    Object obj;
    synchronized(Listener.getLock(owner))
      {
      obj=Listener.getRegistry(owner).get(new Integer(sub));
      // The fallback key is 100000 plus the high byte, so subport 0x1234 falls back to 100018.
      if(obj==null) obj=Listener.getRegistry(owner).get(new Integer(100000+((sub>>8)&0xFF)));          
      }
    if(obj instanceof Listening)
      {
      final Listening listening=(Listening)obj;
      if(autoGreetPort>=0) 
        {
        // With autogreet enabled, the sent subport must equal it, and the buffer is then passed to
        // accept as null.
        if((sub&0xFFFF)==autoGreetPort) subPort=null;
        else 
          {
          Logger.log("Aborting "+connection.getDescription()+" --> "+Listener.getLabel(owner)+": We autogreeted "+autoGreetPort+" but they sent "+sub,15,"socksys"); 
          connection.close();
          return;
          }
        }
      connection.accept(listening.handler,subPort,listening); 
      }
    else
      {
      if(Listener.getSettings(owner).options.verbose) Logger.log(obj,"Rejecting "+connection.getDescription()+" --> "+Listener.getLabel(owner)+": no listener bound on subport "+sub,15,"socksys");
      connection.close();
      }
    }
	}
