// Stand-in for the native Speex codec library behind TRSpeex (JNI; no package serves it): encoding and
// decoding pass the bytes through unchanged.
package com.qq.wx.voice.vad;

public class TRSpeexNative {
	public int nativeTRSpeexInit() {
		return 1;
	}

	public int nativeTRSpeexEncode(int handle, byte[] in, int offset, int length, byte[] out) {
		System.arraycopy(in, offset, out, 0, length);
		return length;
	}

	public int nativeTRSpeexRelease(int handle) {
		return 0;
	}

	public int nativeTRSpeexDecodeInit() {
		return 1;
	}

	public int nativeTRSpeexDecode(int handle, byte[] in, int offset, int length, byte[] out) {
		System.arraycopy(in, offset, out, 0, length);
		return length;
	}

	public int nativeTRSpeexDecodeRelease(int handle) {
		return 0;
	}
}
