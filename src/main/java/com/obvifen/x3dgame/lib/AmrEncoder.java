/*
 * Pcm2Amr passes both paths to a native method of the amr-codec library, loaded once at class
 * initialisation, and returns its int unchanged.
 */
package com.obvifen.x3dgame.lib;

public class AmrEncoder {
	
	public static int Pcm2Amr(String wave_file_path, String amr_file_path) {
		return EncodeWAVEFileToAMRFile(wave_file_path, amr_file_path);
	}
	
	public static native int EncodeWAVEFileToAMRFile(String wave_file_path, String amr_file_path);
	
	static {
		//加载libamr-codec.so
		System.loadLibrary("amr-codec");
	}
}
