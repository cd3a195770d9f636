/*
 * Immutable dotted domain name, kept as an array of labels with a precomputed hash. append builds
 * a longer name, and the text form joins the labels with dots and caches the result.
 */
package prirono;

import prirono.util.ByteConstants;

public final class DomainName implements prirono.util.TextAppendable
  {
    public static final DomainName EMPTY = new DomainName(new String[0]) ;
    private String cachedString = null;
    public final String[] labels;
    final int hash;
    
    @Override
    public boolean equals(final Object other)
    {
      if (!(other instanceof DomainName)) return false ;

      DomainName that = (DomainName)other ;
      if (that.hash!=this.hash) return false ;
      String[] labels = that.labels ;
      if (labels.length != this.labels.length) return false ;

      for (int i = 0; i < labels.length; i++)
      {
        // Labels are compared by reference; this holds for names built by append, because append
        // interns every label it adds.
        if (labels[i] != this.labels[i]) return false ;
      }

      return true;
    }
    @Override
    public String toString()
    {
      // The joined string is built on first use and reused after that.
      if (cachedString == null)
      {
        cachedString = join('.') ;
      }

      return cachedString ;
    }

    public DomainName append(final String label)
    {
      // The labels are copied into an array one longer, so the receiver stays unchanged; for
      // example, ["example"] plus "com" gives ["example", "com"].
      String[] labels = new String[this.labels.length + 1]; ;

      System.arraycopy(this.labels, 0, labels, 0, this.labels.length);
      labels[this.labels.length] = label.intern();

      return new DomainName(labels);
    }
    
    @Override
    public prirono.util.AbstractTextAppender appendTo(prirono.util.AbstractTextAppender out)
    {
      for (int i = 0; i < labels.length; i++)
      {
        // A dot goes only between labels, so EMPTY writes nothing.
        if (i!=0) out.appendChar('.') ;
          out.appendString(labels[i]);
      }
      return out ;
    }
    
    private DomainName(final String[] labels)
    {
      this.labels = labels;
      this.hash = ByteConstants.hashOf(labels);
    }
    
    public String join(final char sep)
    {
      return prirono.util.ByteStrings.join(labels,sep) ;
    }
    @Override
    public int hashCode()
    {
      return hash ;
    }
  }
