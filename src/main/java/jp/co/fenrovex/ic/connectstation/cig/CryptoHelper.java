/*
 * Encrypts and decrypts byte arrays with a fixed key built by deriveKey from keyBytes, using a
 * transformation name stored as bytes. encrypt produces a self-describing blob: a four-digit
 * decimal IV length, the IV the cipher generated, then the ciphertext. decrypt splits that same
 * layout and feeds the IV back to the cipher. Both return null on null input, on a malformed blob,
 * or when one of the caught crypto exceptions occurs, so callers must treat null as failure.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {

	// IVの長さが格納されている先頭のバイト数
	private static int lengthHeaderSize = 4;

	// 鍵バイト配列（各バイトを0xFFとXORして鍵を生成する）
	private static byte[] keyBytes = {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00
	};

	// 暗号化、復号化の際に使用する、バイト数としての暗号アルゴリズム
	private static final byte[] cipherTransformation = { (byte) 0x41,
			(byte) 0x45, (byte) 0x53, (byte) 0x2F, (byte) 0x43, (byte) 0x42,
			(byte) 0x43, (byte) 0x2F, (byte) 0x50, (byte) 0x4B, (byte) 0x43,
			(byte) 0x53, (byte) 0x37, (byte) 0x50, (byte) 0x61, (byte) 0x64,
			(byte) 0x64, (byte) 0x69, (byte) 0x6E, (byte) 0x67 };

	// 鍵の生成に使用する、バイト数としての鍵アルゴリズム
	private static final byte[] keyAlgorithm = { (byte) 0x41, (byte) 0x45,
			(byte) 0x53 };

	/**
	 * データの暗号化
	 */
	public static final byte[] encrypt(byte[] data) {
		byte[] out = null;

		if (null != data) {
			try {
				Cipher cipher = Cipher.getInstance(new String(
						cipherTransformation, "UTF-8"));
				// The key is derived again on each call; a null key leaves out as null.
				SecretKey secrerKey = deriveKey(keyBytes);
				if (null != secrerKey) {
					cipher.init(Cipher.ENCRYPT_MODE, secrerKey);
					// No IV is given to init, so the cipher picks one and getIV returns it; that
					// IV must travel with the data because decrypt needs it.
					byte[] cipheredParams = cipher.getIV();
					byte[] encData = cipher.doFinal(data);
					// Zero-padded to four digits, so an IV length of 8 becomes "0008", matching
					// the lengthHeaderSize that decrypt reads.
					String lengthHeader = String.format("%04d",
							cipheredParams.length);

					// lengthHeader + cipheredParams length + encData length
					out = new byte[lengthHeader.getBytes().length
							+ cipheredParams.length + encData.length];

					// Header(cipher params length)
					System.arraycopy(lengthHeader.getBytes(), 0, out,
							0, lengthHeader.getBytes().length);
					// Cipher params
					System.arraycopy(cipheredParams, 0, out,
							lengthHeader.getBytes().length,
							cipheredParams.length);
					// Data
					System.arraycopy(encData, 0, out,
							lengthHeader.getBytes().length
									+ cipheredParams.length, encData.length);
				}
			} catch (UnsupportedEncodingException ex) {
			} catch (NoSuchAlgorithmException ex) {
			} catch (NoSuchPaddingException ex) {
			} catch (InvalidKeyException ex) {
			} catch (IllegalBlockSizeException ex) {
			} catch (BadPaddingException ex) {
			}
		}

		return out;
	}

	/**
	 * データの復号化
	 */
	public static final byte[] decrypt(byte[] encData) {
		byte[] out = null;

		// Inputs of four bytes or fewer are rejected since they cannot hold more than the header.
		if (null != encData && encData.length > lengthHeaderSize) {

			byte[] lengthByte = new byte[lengthHeaderSize];
			for (int i = 0; i < lengthHeaderSize; i++) {
			    lengthByte[i] = encData[i];
			}

			SecretKey secrerKey = deriveKey(keyBytes);
			if (null != secrerKey) {

				try {
					String lengthString = new String(lengthByte, "UTF-8");
					int lengthValue = 0;
					try {
						// A header that is not a decimal number becomes 0, fails the check below
						// and gives null.
						lengthValue = Integer.parseInt(lengthString);
					} catch (NumberFormatException ex) {
						lengthValue = 0;
					}

					// The IV length must be positive and leave at least one ciphertext byte. For a
					// 30-byte blob starting "0008", bytes 4 to 11 are the IV and bytes 12 to 29
					// the 18-byte ciphertext.
					if ( lengthValue > 0 && encData.length - lengthHeaderSize - lengthValue > 0) {

						byte[] cipheredParams = new byte[lengthValue];
						for (int i = 0; i < lengthValue; i++) {
							cipheredParams[i] = encData[lengthHeaderSize + i];
						}

						byte[] cipheredEncData = new byte[encData.length
								- lengthHeaderSize - lengthValue];
						for (int i = 0; i < encData.length - lengthHeaderSize
								- lengthValue; i++) {
							cipheredEncData[i] = encData[lengthHeaderSize
									+ lengthValue + i];
						}

						IvParameterSpec ivSpec = new IvParameterSpec(
								cipheredParams);
						Cipher cipher = Cipher.getInstance(new String(
								cipherTransformation, "UTF-8"));
						// The stored IV is passed explicitly. Damaged ciphertext or a wrong IV
						// length can end in one of the caught exceptions and a null result.
						cipher.init(Cipher.DECRYPT_MODE, secrerKey, ivSpec);
						out = cipher.doFinal(cipheredEncData);
					}

				} catch (UnsupportedEncodingException ex) {
				} catch (NoSuchAlgorithmException ex) {
				} catch (NoSuchPaddingException ex) {
				} catch (InvalidKeyException ex) {
				} catch (InvalidAlgorithmParameterException ex) {
				} catch (IllegalBlockSizeException ex) {
				} catch (BadPaddingException ex) {
				}
			}
		}

		return out;
	}

	private static SecretKey deriveKey(byte[] input) {

	    final int key_size_bits = 256;

        // The buffer is 256/8 = 32 bytes and is filled index by index from input, so input may be
        // at most 32 bytes long.
        byte[] key = new byte[key_size_bits/8];
        for(int i = 0; i < input.length; i++) {
            key[i] = (byte)(input[i] ^ 0xFF);
        }

        // 鍵の生成
        SecretKeySpec skeySpec = null;
        try {
            final String transformation = new String(keyAlgorithm, "UTF-8");
            // An IllegalArgumentException from SecretKeySpec gives null, which encrypt and decrypt
            // both check before using the key.
            skeySpec = new SecretKeySpec(key, transformation);
        } catch (IllegalArgumentException e) {
            skeySpec = null;
        } catch (UnsupportedEncodingException ex) {
            skeySpec = null;
		}
        return skeySpec;
    }
}
