// Stand-in for the native AMR encoder library behind TRAmr (JNI; no package serves it): the
// "encoded" frames are the PCM bytes themselves.
package com.qq.wx.voice.vad;

public class TRAmrNative {
	public int nativeTRAmrInit() {
		return 0;
	}

	public int nativeTRAmrRelease(int handle) {
		return 0;
	}

	public void nativeTRAmrReset() {
	}

	public int nativeTRAmrEncode(int handle, byte[] in, int offset, int length, byte[] out) {
		System.arraycopy(in, offset, out, 0, length);
		return length;
	}
}
