package com.meltevel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * 16进制下数字到字符的映射数组
	 */
	protected static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	protected static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(Md5Util.class.getName() +
					"");
			e.printStackTrace();
		}
	}

	/**
	 * 获得一个文件的摘要值(可处理大文件)
	 * 
	 * @return 十六进制表示的摘要字符串，文件不存在时返回空字符串
	 */
	public static String fileMd5(String path)  {
		File file = new File(path);
		if(!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);

			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytesToHex(digest.digest());
	}

	private static String bytesToHex(byte[] bytes) {
		return bytesToHexRange(bytes, 0, bytes.length);
	}

	private static String bytesToHexRange(byte[] bytes, int pos, int length) {
		StringBuffer sb = new StringBuffer(length * 2);
		int end = pos + length;
		for (int i = pos; i < end; i++) {
			appendHexPair(bytes[i], sb);
		}
		return sb.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer sb) {
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[(bt & 0xf)];
		sb.append(c0);
		sb.append(c1);
	}
}
