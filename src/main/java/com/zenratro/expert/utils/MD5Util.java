/*
 * Hashes a string with MD5 and renders the 16 digest bytes as 32 lowercase hex characters. Any
 * failure, including an unknown charset, returns null.
 */
package com.zenratro.expert.utils;

import java.security.MessageDigest;

/**
 * MD5 签名（微信支付）
 */
public class MD5Util {

	/** 按charset编码后取MD5，返回小写十六进制；charset为空时用默认编码 */
	public static String MD5Encode(String origin, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(StringUtils.isNullOrEmpty(charset) ? origin.getBytes() : origin.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns a negative byte into 0-255, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
