package com.qq.wx.voice.vad;

public class TRAmr {
	public final static int TRAmr_SUCCESS = 0;              ///<成功
	public final static int TRAmr_ERROR_OUT_OF_MEMORY = -100;  ///<内存不够
	public final static int TRAmr_ERROR_ENGINE = -101;         ///<编码器错误
	public final static int TRAmr_ERROR_UN_INIT = -102;        ///<编码器未初始化
	public final static int TRAmr_ERROR_ALREADY_INIT = -103;   ///<编码器已经初始化
	public final static int TRAmr_ERROR_ILLEGAL_PARAM = -104;  //参数错误

	public static int MAX_FRAME_SIZE = 2000;

	private byte[] outputBuffer = null;

	private TRAmrNative engine;

	public TRAmr() {
		engine = new TRAmrNative();
	}
	
	/**
	 * 释放编码器 
	 * @return TRAmr_SUCCESS IF success or others indicate error.
	 */
	public int release()
	{
		// The buffer is dropped before the native release, so it is gone even when release returns
		// an error.
		outputBuffer = null;
		return engine.nativeTRAmrRelease(0);
	}

	/**
	 * 初始化编码器 
	 * @return TRAmr_SUCCESS IF success or others indicate error.
	 */
	public int init()
	{
		int ret = engine.nativeTRAmrInit();
		if(ret < 0){
			return ret;
		}
		
		// The output buffer exists only after a successful native init; before that encode hands
		// the native call a null buffer.
		outputBuffer = new byte[MAX_FRAME_SIZE * 10] ;
		return TRAmr_SUCCESS;
	}


	/**
	 * 重置编码器参数
	 */
	public void reset()
	{
		engine.nativeTRAmrReset();
	}

	/**
	 * 一次完整的编码
	 * 
	 * @param pPcmDataBuf    输入的pcm数据缓冲区
	 * @param offset         数据起始位置
	 * @param pcmDataBufLen  输入的pcm数据长度
	 * @return 编码后的数据，无输出时返回 null；出错时抛出 TRAmrException
	 */
	public byte[] encode(byte [] pPcmDataBuf,int offset,int pcmDataBufLen) throws TRAmrException
	{
	  // Only null or an empty array is rejected here; offset and length reach the native call
	  // unchecked.
	  if(pPcmDataBuf == null || pPcmDataBuf.length== 0){
		  throw new TRAmrException(TRAmr_ERROR_ILLEGAL_PARAM);
	  }
	  
	  int ret = engine.nativeTRAmrEncode(0, pPcmDataBuf, offset, pcmDataBufLen, outputBuffer);
	  if(ret < 0){
		  throw new TRAmrException(ret);
	  }
	  
	  // Zero means no encoded output for this chunk, which is reported as null rather than an
	  // empty array.
	  if(ret == 0){
		  return null;
	  }
	  
	  // A negative result is an error code, so any positive value is the byte count written into
	  // the shared buffer; only that prefix is copied out.
	  byte [] result = new byte[ret];
	  System.arraycopy(outputBuffer,0,result,0,ret);
	  return result;
	}

}
