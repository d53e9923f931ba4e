package com.meltevel.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtil {
	private static String desKey = new String(new byte[] { 109, 51, 108, 116,
			51, 118, 51, 108 });
	public static String encode(String data, boolean encoded) {
		String result = "";
		try {
			byte[] content = data.getBytes("utf-8");
			byte[] enContent = encoded ? desEncrypt(content) : content;
			result = new String(Base64.encode(enContent, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static byte[] desEncrypt(byte[] src) {
		byte[] result = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			result = cipher.doFinal(src);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String decode(String src, boolean decoded) {
		byte[] base64Value = null;
		String result = "";
		try {
			base64Value = Base64.decode(src, Base64.DEFAULT);
			byte[] content = decoded ? desDecrypt(base64Value) : base64Value;
			result = new String(content, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static byte[] desDecrypt(byte[] src) throws InvalidKeyException, NoSuchAlgorithmException,
	InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(desKey.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		return cipher.doFinal(src);
	}
}
