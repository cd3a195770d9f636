/*
 * Compresses one 16-word block: the schedule is extended to 64 words, 64 rounds mix eight working
 * values with a per-round constant, and the results are added into h0 to h7, which carry over
 * until reset reloads them.
 */
package prirono;

/**
 * Implementation of Secure hashing algorithm which outputs 256 bits.
 */
public final  class Sha256Digest extends Sha
  {
  /**
   * There is one entry per round, read as roundConstants[t].
   */
  private static final int[] roundConstants=
    {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2
    };

  @Override public void reset() 
    {
    initBuffer();
    h0=0x6a09e667; h1=0xbb67ae85; h2=0x3c6ef372; h3=0xa54ff53a;
    h4=0x510e527f; h5=0x9b05688c; h6=0x1f83d9ab; h7=0x5be0cd19;
    }

  @Override void processBlock() 
    {
    int a=h0,b=h1,c=h2,d=h3,e=h4,f=h5,g=h6,h=h7;
    for(int t=16;t<64;t++) 
      {
      // >>> shifts in zeros, unlike rotateRight, so each mixer combines two rotations with one
      // plain shift.
      final int s0=rotateRight(words[t-15],7)^rotateRight(words[t-15],18)^words[t-15]>>>3;
      final int s1=rotateRight(words[t-2],17)^rotateRight(words[t-2],19)^words[t-2]>>>10;     
      words[t]=words[t-16]+s0+words[t-7]+s1; 
      }
    for(int t=0;t<64;t++) 
      {
      // temp1 adds e's rotation mix, the per-bit choice between f and g, the round constant and
      // the schedule word; temp2 adds a's rotation mix and the majority of a, b and c.
      final int temp1=h+(rotateRight(e,6)^rotateRight(e,11)^rotateRight(e,25))+(e&f^~e&g)+roundConstants[t]+words[t];  
      final int temp2=(rotateRight(a,2)^rotateRight(a,13)^rotateRight(a,22))+(a&b^a&c^b&c);
      h=g; g=f; f=e; e=d+temp1; d=c; c=b; b=a; a=temp1+temp2;
      }
    h0+=a; h1+=b; h2+=c; h3+=d;
    h4+=e; h5+=f; h6+=g; h7+=h;
    } 
  public Sha256Digest() { this(32); }
  /**
   * The public constructor asks for 32 digest bytes; this one lets package code choose another
   * length.
   */
  Sha256Digest(int digestLength) { super(64,digestLength); }
  }
