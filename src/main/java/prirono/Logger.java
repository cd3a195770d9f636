/*
 * Static front end that forwards log calls, configuration, start and stop to a single
 * SimpleLogInstance backend created when the class loads.
 */
package prirono;

public final class Logger implements LogSink
{
  private static final LogBackend sink ;

  static 
  {
    sink = new SimpleLogInstance() ;
  }

  public static void log(Object src, String fmt, String where)
  {
    // Without a backend, the message and the source go to standard error instead.
    if (sink!=null) sink.log(src,fmt,5,where) ;
    else
    {
      System.err.println("ERROR during init: "+fmt) ;
      System.err.println(src) ;
    }
  }

  public static void log(String src, String fmt, int level, String where)
  {
    // A String source selects this overload over the Object one, and the level gets the 0x200 bit
    // set before it is forwarded.
    sink.log(src,fmt,level|0x200,where) ;
  }
  public static void log(Object src, int level, String where)
  {
    sink.log(src,null,level,where) ;
  }
  public static void log(Object src, String fmt, int level, String where)
  {
    sink.log(src,fmt,level,where) ;
  }
  public static void log(LogConfig conf)
  {
    sink.configure(conf) ;
  }
  public static void log(Clock2 clock)
  {
    sink.start(clock) ;
  }
  public static void flush()
  {
    sink.stop() ;
  }
}
