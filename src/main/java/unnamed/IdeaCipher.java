/*
 * Decrypts hex strings with a 64-bit block cipher on 16-bit words: 8 rounds mixing multiplication
 * modulo 65537, addition modulo 65536 and XOR, driven by 52 subkeys. setKey must run first, since
 * decrypt passes the key field down. decrypt turns the hex into bytes, cbcProcess pads them and
 * handles each 8-byte block, and cryptBlock expands the key and, for decryption, inverts the
 * subkeys before cipherRound runs.
 */
package unnamed;

public final class IdeaCipher 
{
	private byte [] key;

	public final byte[] setKey(String str) 
	{  
		int len;
		// Pads with '0' or truncates to 16 characters, so "abc" gets thirteen '0's; getBytes uses
		// the default charset, so non-ASCII text can give more than 16 bytes.
		if((len = str.length()) < 16)
		{
			for(int i = 0; i < 16 - len; ++i)
			{
				str = str.concat("0");
			}
		} 
		else
		{
			str = str.substring(0, 16);
		}
		key = str.getBytes();
		return key;
	}

	public final String decrypt(String str) 
	{
		String result = "";
		byte [] enc_b;
		
		try 
		{  
			enc_b = hexToBytes(str.getBytes());
			String decrypted = new String(cbcProcess(key, enc_b, false));
			// Drops the last six characters; shorter text, odd-length or non-hex input, or an
			// unset key throws, and the catch then returns an empty string.
			int len = decrypted.length() - 6;
			return decrypted.substring(0, len);
		} 
		catch (Exception e) 
		{  
			e.printStackTrace();   
		}
		
		return result;
	}

	// 处理一个 8 字节块
	private byte [] cryptBlock(byte[] key, byte[] data, boolean b) 
	{
		byte [] bi = new byte[8];
		cipherRound(generateSubkeys(b, key), data, bi);
		return bi;
	}
	
	// 整形转换
	private static int readWord(byte[] data, int offset) 
	{
		// Big-endian unsigned word; the masks undo byte sign extension, so bytes 0x12, 0xFF give
		// 0x12FF.
		int word0 = (data[offset] << 8) & 0xff00;
		int word1 = data[offset + 1] & 0xff;
		return word0 + word1;
	}

	// 字节转换
	private static void writeWord(int data, byte[] bi, int offset) 
	{
		bi[offset] = (byte) (data >>> 8);
		bi[offset + 1] = (byte) data;
	}

	// 模 65537 乘法
	private static int multiplyMod(int a, int b) 
	{
		int r;
		// 0 stands for 65536, which is -1 modulo 65537, hence 65537 - b. Otherwise, as 65536 ≡ -1,
		// high*65536 + low reduces to low - high, plus 1 after the mask when negative: 256*256 =
		// 65536 gives 0 - 1 + 1 = 0, meaning 65536. The unsigned shift keeps products above 2^31
		// correct.
		if (a == 0) 
		{
			r = 65537 - b;
		} 
		else 
		{
			if (b == 0) 
			{
				r = 65537 - a;
			} 
			else 
			{
				int tmp_m = a * b;

				int low = tmp_m & 0xFFFF;
				int high = tmp_m >>> 16;

				r = low - high + ((low < high) ? 1 : 0);

			}
		}
		return r & 0xffff;
	}

	/**
	 * Uses 6 subkeys per round and 4 in the output step, 52 in all. Rounds leave x2 and x3
	 * swapped, so the output step reads x3 before x2 to undo the last swap.
	 */
	private void cipherRound(int[] keys,byte[] data, byte[] bi) 
	{
		int off = 0;
		int x1 = readWord(data, 0);
		int x2 = readWord(data, 2);
		int x3 = readWord(data, 4);
		int x4 = readWord(data, 6);
		for (int i = 0; i < 8; i++) 
		{
			int a = multiplyMod(x1, keys[off++]);
			int b = x2 + keys[off++] & 0xFFFF;
			int c = x3 + keys[off++] & 0xFFFF;
			int d = multiplyMod(x4, keys[off++]);
			int c1 = c;
			int b1 = b;
			int e = c ^ a;
			int f = b ^ d;
			e = multiplyMod(e, keys[off++]);
			f = multiplyMod(f + e & 0xFFFF, keys[off++]);
			e = e + f & 0xFFFF;
			x1 = a ^ f;
			x4 = d ^ e;
			x2 = f ^ c1;
			x3 = e ^ b1;
		}
		int t1 = multiplyMod(x1, keys[off++]);
		int t2 = x3 + keys[off++] & 0xffff;
		int t3 = x2 + keys[off++] & 0xffff;
		int t4 = multiplyMod(x4, keys[off++]);
		writeWord(t1, bi, 0);
		writeWord(t2, bi, 2);
		writeWord(t3, bi, 4);
		writeWord(t4, bi, 6);
	}

	private int[] expandKey(byte[] key) 
	{
		byte[] keyb = key;
		int[] keys = new int[52];

		// A key shorter than 16 bytes is right-aligned in zero bytes.
		if (key.length < 16) 
		{
			keyb = new byte[16];

			System.arraycopy(key, 0, keyb, keyb.length - key.length,
					key.length);
		}

		for (int i = 0; i < 8; i++) 
		{
			keys[i] = readWord(keyb, i * 2);
		}

		// After the first 8 words, each subkey joins the low 7 bits of one earlier word with the
		// top 9 bits of another, so each group of 8 is the 128-bit key rotated 25 bits further.
		for (int i = 8; i < 52; ++i) 
		{
			if ((i & 7) < 6) 
			{
				keys[i] = (((keys[i - 7] & 127) << 9) | (keys[i - 6] >> 7)) & 0xffff;
			} 
			else if ((i & 7) == 6) 
			{
				keys[i] = (((keys[i - 7] & 127) << 9) | (keys[i - 14] >> 7)) & 0xffff;
			} 
			else 
			{
				keys[i] = (((keys[i - 15] & 127) << 9) | (keys[i - 14] >> 7)) & 0xffff;
			}
		}
		return keys;
	}

	private static int inverseMod(int u) 
	{
		// Extended Euclid modulo 65537; 0 and 1 are their own inverses. For 2: T2 = 32768 and T3 =
		// 1, so the loop is skipped and 1 - 32768 masks to 32769, and 2 * 32769 = 65538 ≡ 1.
		if (u < 2) 
		{
			return u;
		}
		int T1 = 1;
		int T2 = 65537 / u;
		int T3 = 65537 % u;
		while (T3 != 1) 
		{
			int Q = u / T3;
			u = u % T3;
			T1 = (T1 + Q * T2) & 65535;
			if (u == 1)
			{
				return T1;
			}
			Q = T3 / u;
			T3 = T3 % u;
			T2 = (T2 + Q * T1) & 65535;
		}
		return 1 - T2 & 65535;
	}

	private static int negateMod(int n) 
	{
		return -n & 65535;
	}

	private int[] invertKeys(int[] keys) 
	{
		// Fills the table from the end backwards with inverse multipliers and negated adders,
		// swapping the two adders in middle rounds; each round's XOR-layer keys are copied
		// unchanged.
		int off = 0;
		int off1 = 52;
		int[] dks = new int[52];
		int t1 = inverseMod(keys[off++]);
		int t2 = negateMod(keys[off++]);
		int t3 = negateMod(keys[off++]);
		int t4 = inverseMod(keys[off++]);
		dks[--off1] = t4;
		dks[--off1] = t3;
		dks[--off1] = t2;
		dks[--off1] = t1;
		for (int i = 1; i < 8; i++) 
		{
			int k1 = keys[off++];
			int k2 = keys[off++];
			dks[--off1] = k2;
			dks[--off1] = k1;
			t1 = inverseMod(keys[off++]);
			t2 = negateMod(keys[off++]);
			t3 = negateMod(keys[off++]);
			t4 = inverseMod(keys[off++]);
			dks[--off1] = t4;
			dks[--off1] = t2;
			dks[--off1] = t3;
			dks[--off1] = t1;
		}
		int k1 = keys[off++];
		int k2 = keys[off++];
		dks[--off1] = k2;
		dks[--off1] = k1;
		t1 = inverseMod(keys[off++]);
		t2 = negateMod(keys[off++]);
		t3 = negateMod(keys[off++]);
		t4 = inverseMod(keys[off]);
		dks[--off1] = t4;
		dks[--off1] = t3;
		dks[--off1] = t2;
		dks[--off1] = t1;
		return dks;
	}

	private int[] generateSubkeys(boolean b, byte[] key) 
	{
		if (b) 
		{
			return expandKey(key);
		}
		return invertKeys(expandKey(key));
	}

	private static byte[] padBlock(byte[] src, int blockSize) 
	{
		int oldLen = src.length;
		int padding = blockSize - src.length % blockSize;
		int newLen = oldLen + padding;
		byte[] padded = new byte[newLen];
		System.arraycopy(src, 0, padded, 0, oldLen);
		for (int i = oldLen; i < newLen; i++) 
		{
			padded[i] = (byte) padding;
		}
		return padded;
	}

	private byte[] cbcProcess(byte[] key, byte[] data, boolean b) 
	{
		// padBlock always adds 1 to blockSize bytes of the pad count, so 8 data bytes become 16
		// and the output gains a block; a 16-byte key becomes 32, of which only the first 16 are
		// used.
		key = padBlock(key, 16);
		data = padBlock(data, 8);
		int offs = data.length;
		int blocks = offs / 8;
		byte[] result = new byte[offs];
		for (int i = 0; i < blocks; i++) 
		{
			byte[] subKey = new byte[16];
			byte[] subData = new byte[8];
			System.arraycopy(key, 0, subKey, 0, 16);
			System.arraycopy(data, i * 8, subData, 0, 8);
			subData = cryptBlock(subKey, subData, b);
			System.arraycopy(subData, 0, result, i * 8, 8);
		}
		return result;
	}

	private static byte[] hexToBytes(byte[] content) 
	{
		if ((content.length % 2) != 0) 
		{
			throw new IllegalArgumentException("Length Not Double Num");
		} 
		byte[] results = new byte[content.length / 2];
		for (int i = 0; i < content.length; i += 2) 
		{
			String tmp = new String(content, i, 2);
			results[i / 2] = (byte) Integer.parseInt(tmp, 16);
		}
		return results;
	}
}
