package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ShortReadException;

/**
 * An hmac implementation that works with any digest.
 */
public final class HmacDigest extends Digest {

	private final Digest inner;

	/** Data for precalculation and tmp data is cached here. */
	private final byte[] pad;

	private final int blockSize;
	/**
	 * @param blockSize block size of the hash
	 * @param hash the digest used inside
	 * @param len length of the hmac
	 * @param keySize number of key bytes to read
	 * @param privateKey source of the key bytes
	 * @throws ShortReadException if fewer than keySize bytes could be read
	 */
	public HmacDigest(
			int blockSize,
			Digest hash, 
			int len, 
			int keySize, 
			ByteSource privateKey) throws ShortReadException {
		super(hash.digestSize(), len);
		this.inner = hash;
		this.blockSize = blockSize;

		// pad enough to prehash and still do a single xor
		pad = new byte[blockSize*2+Math.max(hash.digestSize(),len*2)];
		// A short key is read straight into the start of pad, and the zeros after it make up the
		// key padding.
		byte[] key = keySize<=blockSize ? pad : new byte[keySize]; 
		if (privateKey.read(key, 0, keySize) != keySize) {
			throw new ShortReadException();
		}
		
		// get prehashed key
		if (keySize>blockSize) {
				hash.update(
						key,
						0,
						keySize);
				// A key longer than the block is replaced by its hash, written at the start of
				// pad.
				hash.digestTo(new OctoBuffer(pad,0,0));
		}
		
		// prepare pads k XOR ipad and k XOR opad
		for (int i=0;i<blockSize;i++) {
			pad[i+blockSize] = (byte)(0x5c ^ pad[i]);
			pad[i]           = (byte)(0x36 ^ pad[i]);
		}

		writeInnerKey();
	}
	
	
	@Override
	public int finish(byte[] out) {
		return digest(out, 0);
	}
	/**
	 * Returns the hmac
	 * @param out 
	 */
	@Override
	public int digest(byte[] out, int offset) {
		// hash opad
		writeOuterKey(); 
		int len = inner.digest(out, offset);

		// prepare the inner for reuse with this key
		writeInnerKey();
		return len;
	}

	/**
	 * Feeds the inner key pad to the inner digest.
	 */
	private void writeInnerKey() {
		inner.update(pad,      0,         this.blockSize);
	}
	
	private void writeOuterKey() {
		inner.digest(pad, this.blockSize*2);
		inner.update(pad, this.blockSize, this.blockSize+this.hashLength);
	}

	@Override
	public int update(byte[] in, int offset, int length) {
		return inner.update(in,offset,length);
	}
	
	@Override
	public void reset() {
		inner.reset();
		this.writeInnerKey();
	}

	@Override
	public int sizeFor(int hmacSize) {
		return inner.sizeFor(hmacSize);
	}

	public static HmacDigest create( int keySize, ByteSource privatekey) throws ShortReadException { 
		// Block size 64 and length 20, using the default digest.
		return new HmacDigest(64, Digests.createDefault(), 20, keySize, privatekey);
	}

}
