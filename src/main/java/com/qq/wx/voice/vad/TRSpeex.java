package com.qq.wx.voice.vad;

public class TRSpeex {
	public final static int TRSPEEX_SUCCESS = 0;              ///<成功
	public final static int TRSPEEX_ERROR_OUT_OF_MEMORY = -100;  ///<内存不够
	public final static int TRSPEEX_ERROR_ENGINE = -101;         ///<编码器错误
	public final static int TRSPEEX_ERROR_UN_INIT = -102;        ///<编码器未初始化
	public final static int TRSPEEX_ERROR_ALREADY_INIT = -103;   ///<编码器已经初始化
	public final static int TRSPEEX_ERROR_ILLEGAL_PARAM = -104;  //参数错误
	
	public static int MAX_FRAME_SIZE = 2000;
	
	private byte[] encodeBuffer = null;
	private byte[] decodeBuffer = null;
	
	private int encoderHandle;
	private int decoderHandle;
	
	private TRSpeexNative nativeCodec;
	
	public TRSpeex() {
		encoderHandle = 0;
		decoderHandle = 0;
		
		nativeCodec = new TRSpeexNative();
	}
	
	/**
	 * 初始化编码器
	 * 
	 * @return TRSPEEX_SUCCESS IF success or others indicate error.
	 */
	public int speexInit()
	{
	  // A nonzero handle marks an encoder that is already open, so a second init never leaks one.
	  if (encoderHandle != 0) {
		  return TRSPEEX_ERROR_ALREADY_INIT;
	  }
	  
	  int ret = nativeCodec.nativeTRSpeexInit();
	  // Any negative value counts as a native failure here; any other value is stored as the handle.
	  if(ret < 0){
		  return ret;
	  }
	  
	  encoderHandle = ret;
	  // Encoding output is sized at 20000 bytes (2000 * 10) and reused across calls.
	  encodeBuffer = new byte[MAX_FRAME_SIZE * 10];
	  return TRSPEEX_SUCCESS;
	}
	
	
	/**
	 * 一次完整的编码
	 * 
	 * @param inSpeexBuffer     输入的pcm数据缓冲区
	 * @param offset            数据起始位置
	 * @param inSpeexBufferLen  输入的pcm数据长度
	 * @return 编码后的数据，无输出时返回 null；出错时抛出 TRSpeexException
	 */
	public byte[] speexEncode(byte [] inSpeexBuffer,int offset,int inSpeexBufferLen) throws TRSpeexException
	{
	  // A zero handle means speexInit has not succeeded or the encoder was released.
	  if (encoderHandle == 0) {
		  throw new TRSpeexException(TRSPEEX_ERROR_UN_INIT);
	  }
	  
	  if(inSpeexBuffer == null || inSpeexBuffer.length== 0){
		  throw new TRSpeexException(TRSPEEX_ERROR_ILLEGAL_PARAM);
	  }
	  
	  int ret = nativeCodec.nativeTRSpeexEncode(encoderHandle, inSpeexBuffer, offset, inSpeexBufferLen, encodeBuffer);
	  if(ret < 0){
		  throw new TRSpeexException(ret);
	  }
	  
	  if(ret == 0){
		return null;
	  }
	  
	  // The copy keeps callers from seeing later writes to the reused encode buffer.
	  byte [] result = new byte[ret];
	  System.arraycopy(encodeBuffer,0,result,0,ret);
	  return result;
	}
	
	/**
	 * 释放编码器
	 * 
	 * @return 未初始化时返回 TRSPEEX_ERROR_UN_INIT，否则返回底层释放结果
	 */
	public int speexRelease()
	{
	  if (encoderHandle == 0) {
		  return TRSPEEX_ERROR_UN_INIT;
	  }
	  
	  encodeBuffer = null;
	  
	  int ret = nativeCodec.nativeTRSpeexRelease(encoderHandle);
	  // The handle is cleared whatever the native release returns, so the encoder cannot be
	  // released twice.
	  encoderHandle = 0;
	  
	  return ret;
	}
	
	/**
	 * 初始化解码器
	 * 
	 * @return TRSPEEX_SUCCESS IF success or others indicate error.
	 */
	public int speexDecodeInit()
	{
	  if (decoderHandle != 0) {
		  return TRSPEEX_ERROR_ALREADY_INIT;
	  }
	  
	  int ret = nativeCodec.nativeTRSpeexDecodeInit();
	  // As in encoder init, any negative result is treated as a failure here.
	  if(ret < 0){
		  return ret;
	  }
	  
	  decoderHandle = ret;
	  
	  // The decode buffer is 30000 bytes (2000 * 15), half again the encode size, since decoding
	  // yields more bytes than it consumes.
	  decodeBuffer = new byte[MAX_FRAME_SIZE * 15];
	  
	  return TRSPEEX_SUCCESS;
	}
	
	/**
	 * 一次完整的解码
	 * 
	 * @param inPcmBuffer     输入的speex数据缓冲区
	 * @param offset          数据起始位置
	 * @param inPcmBufferLen  输入的speex数据长度
	 * @return 解码后的数据，无输出时返回 null；出错时抛出 TRSpeexException
	 */
	public byte[] speexDecode(byte [] inPcmBuffer,int offset,int inPcmBufferLen) throws TRSpeexException
	{
	  if (decoderHandle == 0) {
		  throw new TRSpeexException(TRSPEEX_ERROR_UN_INIT);
	  }
	  
	  if(inPcmBuffer == null || inPcmBuffer.length== 0){
		  throw new TRSpeexException(TRSPEEX_ERROR_ILLEGAL_PARAM);
	  }
	  
	  int ret = nativeCodec.nativeTRSpeexDecode(decoderHandle, inPcmBuffer, offset, inPcmBufferLen, decodeBuffer);
	  if(ret < 0){
		  throw new TRSpeexException(ret);
	  }
	  
	  if(ret == 0){
		  return null;
	  }
	  
	  byte [] result = new byte[ret];
	  System.arraycopy(decodeBuffer,0,result,0,ret);
	  return result;
	}
	
	/**
	 * 释放解码器
	 * 
	 * @return 未初始化时返回 TRSPEEX_ERROR_UN_INIT，否则返回底层释放结果
	 */
	public int speexDecodeRelease()
	{
	  if (decoderHandle == 0) {
		  return TRSPEEX_ERROR_UN_INIT;
	  }
	  
	  decodeBuffer = null;
	  
	  int ret = nativeCodec.nativeTRSpeexDecodeRelease(decoderHandle);
	  // The handle is cleared even if the native release reports an error.
	  decoderHandle = 0;
	  
	  return ret;
	}
}
