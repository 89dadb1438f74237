/*
 * Downloads files over HTTP through HttpHelper and writes them into a folder, with optional resume
 * from a byte offset. A caller can read the size with getFileLength, open a stream with
 * getFileInputStream (the whole file, or from an offset through a Range request), and pass it to
 * saveCard. saveCard opens the target file for truncation or append and copies the bytes through
 * readData, which posts progress messages to a Handler. The fetch methods return 0 or null
 * whenever the server answers with a status other than 200 or 206.
 */
package com.peltevia.xproject.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

/**
 * 下载文件
 *
 */
public class DownLoadHelper {
	/**
	 * 获取下载文件长度
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static long getFileLength(Context context,String url)
			throws ClientProtocolException, IOException {
		// A full GET is executed just to read the length; the response body is never read here.
		HttpEntity entity = HttpHelper.getInfoByGet(url,null,context);
		if (entity == null) {
			// Returns 0 when HttpHelper rejects the status (anything but 200 or 206).
			// getContentLength can also return a negative number when the server sends no length.
			return 0l;
		}
		return entity.getContentLength();
	}
	
    /**
     * 获取从指定文件长度开始下载的文件
     * @param url
     * @param context
     * @param fileLength
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
	public static InputStream getFileInputStream(Context context,
			String url, long fileLength) throws ClientProtocolException,
			IOException {
		InputStream result = null;
		// Sends a Range header of the form bytes=fileLength-, so a partial file of 1000 bytes asks
		// for byte 1000 onward.
		HttpEntity entity = HttpHelper.getInfoByGetByHeader(url,null, context,
				fileLength);
		if (entity != null) {
			result = entity.getContent();
		} 
		return result;
	}
	
	/**
	 * 获取文件输入流
	 * @param context
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static InputStream getFileInputStream(Context context,String url)
			throws ClientProtocolException, IOException {
		InputStream result = null;
		HttpEntity entity = HttpHelper.getInfoByGet(url,null, context);
		if (entity != null) {
			result = entity.getContent();
		} 
		return result;
	}
	
	// ------------------------------------------------流的操作
	// ----------------------------------------------------
	/**
	 * 判断文件是否需要下载
	 * @param filePath 文件路径
	 * @param downLoadUrl 下载路径
	 * @param fileSize 文件大小
	 * @return
	 */
	public static long isNeedDownFile(Context context,String filePath,
			String downLoadUrl, long fileSize) {
		// Only the name taken from the URL is compared with the local file; the result's meaning
		// is defined by CommonMethod.compareMainPlayFile.
		String downLoadFileName = CommonMethod.getFileName(downLoadUrl);
		return CommonMethod.compareMainPlayFile(downLoadFileName, filePath, fileSize);
	}
	
	/**
	 * 获取输入流,向输出流输出数据
	 * 
	 * @throws IOException
	 */
	public static void readData(InputStream in, OutputStream out,
			Handler handler,long fileLength,String fileName) throws IOException {
		// A 16 KiB buffer is used both for the buffered streams and for each read.
		final int BUFFER_SIZE = 1024 * 16;
		InputStream bufferedIn = new BufferedInputStream(in, BUFFER_SIZE);
		OutputStream bufferOut = new BufferedOutputStream(out, BUFFER_SIZE);
		byte[] buffer = new byte[BUFFER_SIZE];
		int len = 0;
		// Progress throttle: the first message comes once more than 50000 bytes are read. Each
		// later threshold is the current total plus the old threshold, so gaps grow. With full
		// 16384-byte reads, it fires at 65536, next at or above 115537 (131072), then at or above
		// 246609.
		int nextProgressAt=50000;
		int totalLength = 0;
		while ((len = bufferedIn.read(buffer, 0, BUFFER_SIZE)) > 0) {
			bufferOut.write(buffer, 0, len);
			totalLength += len;
			if (totalLength > nextProgressAt && handler!= null) {
				nextProgressAt = totalLength + nextProgressAt;
			    Message msg=handler.obtainMessage(ActivityInfoHelper.SERVICE_HANDLER_UPDATE_PROGRESS);
			    msg.arg1=totalLength;
			    msg.arg2=(int)fileLength;
			    msg.obj=fileName;
			    // Intermediate progress is sent only for a known positive length and before the
			    // end, so a 100% value never appears here.
			    if(fileLength>0 && totalLength<fileLength){
			    	handler.sendMessage(msg);
			    }
			}
		}
		// Always sends a final message with progress equal to length once the stream ends, so the
		// receiver can treat arg1 == arg2 as complete.
		if (handler != null) {
		    Message msg=handler.obtainMessage(ActivityInfoHelper.SERVICE_HANDLER_UPDATE_PROGRESS);
		    msg.arg1=(int)fileLength;
		    msg.arg2=(int)fileLength;
		    msg.obj=fileName;
		    handler.sendMessage(msg);
		}
		// Flushed before closing so the last partial buffer reaches the file; closing bufferedIn
		// also closes the caller's stream.
		bufferOut.flush();
		if (bufferedIn != null) {
			bufferedIn.close();
		}
		if (bufferOut != null) {
			bufferOut.close();
		}
	}
	
	/**
	 * 保存文件,通过分包传回的数据
	 * 
	 * @param in
	 *            输入流
	 * @param path
	 *            文件夹
	 * @param isStartFile
	 *            是否是第一次写入文件
	 * @param fileName
	 *            写入文件的名字
	 * @param handler
	 *            推送信息去刷新进度条
	 * @param fileLength
	 *            文件长度
	 * @throws IOException
	 */
	public static void saveCard(InputStream in, String path,
			boolean isStartFile, String fileName, Handler handler,
			long fileLength) throws IOException {
		// The folder chain is created when missing; the mkdirs result is not checked, so a failure
		// shows up when the FileOutputStream opens.
		File mfile = new File(path);
		if (!mfile.exists()) {
			mfile.mkdirs();
		}
		FileOutputStream fos = null;
		// true truncates the file for a fresh download; false appends, which is how a resumed
		// Range download continues an existing partial file.
		if (isStartFile) {
			fos = new FileOutputStream(path + "/" + fileName);
		} else {
			fos = new FileOutputStream(path + "/" + fileName, true);
		}
		// Both streams are closed even when the read or the write fails.
		try {
			readData(in, fos, handler, fileLength,fileName);
		} finally {
			if (in != null) {
				in.close();
			}
			fos.close();
		}
	}
}
