/*
 * Compresses one 16-word block: the words are expanded to 80, mixed through 80 rounds in four
 * groups of twenty, and added into h0 to h4, which carry over between blocks until reset reloads
 * them.
 */
package prirono;

public final  class Sha1Digest extends Sha
  {
  public Sha1Digest() { super(80,20); }
  
  @Override void processBlock()
    {
    int a=h0,b=h1,c=h2,d=h3,e=h4; 
    int f,k;
    for(int t=16;t<80;t++) words[t]= rotateLeft(words[t-3]^words[t-8]^words[t-14]^words[t-16],1);  //Expand
    for (int t=0;t<80;t++) 
      { 
      if(t<20)     { f = b&c|~b&d;    k = 0x5A827999;  } //hex constants = K
      else if(t<40){ f = b^c^d;       k = 0x6ED9EBA1;  }
      else if(t<60){ f = b&c|b&d|c&d; k = 0x8F1BBCDC;  }
      else         { f = b^c^d;       k = 0xCA62C1D6;  }
      final int desc=f+k;
      final int temp =rotateLeft(a,5)+ desc +e+ words[t];
      // All additions wrap as 32-bit ints.
      e=d; d=c; c=rotateLeft(b,30); b=a; a=temp;
      }
    h0+=a; h1+=b; h2+=c; h3+=d; h4+=e;
    }
  @Override public void reset() 
    {
    initBuffer();
    h0=1732584193;
    h1=-271733879;
    h2=-1732584194;
    h3=271733878; 
    h4=-1009589776;
    }
  }
