/*
 * Converts byte arrays to uppercase hexadecimal text and computes MD5 or SHA-1 digests with the
 * JDK MessageDigest; the three static helpers share no state.
 */
package com.qq.wx.voice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hex {
	public static String encode(byte[] bytes) {
	  char[] HEX = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

	  final StringBuilder hex = new StringBuilder(2 * bytes.length);
	  for (int i = 0; i < bytes.length; i++) {
	        // Each byte gives two characters, high nibble first, so 0x3C becomes "3C"; masking
	        // before the shift keeps negative bytes inside the 0 to 15 index range.
	        hex.append(HEX[(bytes[i] & 0xF0) >> 4])
	            .append(HEX[(bytes[i] & 0x0F)]);
	  }
	  return hex.toString();
	}
	
	public static byte[] generateMD5(byte[] bytes) {
	  byte[] digest = null;
	  try {
		  MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		  digest = messageDigest.digest(bytes);
	  }
	  catch (NoSuchAlgorithmException e) {
		  e.printStackTrace();
	  }
	  // Stays null if the algorithm lookup failed.
	  return digest;
	}
	
	public static byte[] generateSHA1(byte[] bytes) {
	  byte[] digest = null;
	  try {
		  MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		  digest = messageDigest.digest(bytes);
	  }
	  catch (NoSuchAlgorithmException e) {
		  e.printStackTrace();
	  }
	  return digest;
	}
}
