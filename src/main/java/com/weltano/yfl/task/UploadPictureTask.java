/*
 * Uploads one or more image files to a server as a multipart POST on a background thread and
 * returns the server's reply as text. The constructor fixes the user id and which of two endpoints
 * is used. The thumbnail bounds can still be changed through the setters until the task runs,
 * because doInBackground reads them only then. The files passed to execute become numbered parts
 * after three text fields, and the reply body is read only for a 200 status with a known, positive
 * length; any other outcome yields an empty string.
 */
package com.weltano.yfl.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * 上传图片
 * 
 */
public class UploadPictureTask extends AsyncTask<File, Void, String> {
	
	/**
	 * Sent as the userId form field; String.valueOf turns a null id into the text "null".
	 */
	private String userId;
	private boolean generateThumb = false;
	private int maxThumbWidth = 150;
	private int maxThumbHeight = 150;
	
	/**
	 * Delegates with 150 by 150 bounds, the same values the fields start with.
	 */
	public UploadPictureTask(String userId, boolean generateThumb) {
		this(userId, generateThumb, 150, 150);
	}
	
	public UploadPictureTask(String userId, boolean generateThumb, int maxThumbWidth, int maxThumbHeight) {
		this.userId = userId;
		this.generateThumb = generateThumb;
		this.maxThumbWidth = maxThumbWidth;
		this.maxThumbHeight = maxThumbHeight;
	}
	
	public int getMaxThumbWidth() {
		return maxThumbWidth;
	}

	public void setMaxThumbWidth(int maxThumbWidth) {
		this.maxThumbWidth = maxThumbWidth;
	}

	public int getMaxThumbHeight() {
		return maxThumbHeight;
	}

	public void setMaxThumbHeight(int maxThumbHeight) {
		this.maxThumbHeight = maxThumbHeight;
	}

	@Override
	protected String doInBackground(File... files) {
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The device's proxy settings apply, as with Android's own client.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		// The flag only picks the endpoint; the width and height fields are sent with both.
		HttpPost httpPost = new HttpPost(generateThumb ? 
				"http://app-server.example/App_Start/upload.ashx" : "http://app-server.example/App_Start/upload2.ashx");

		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); //文件传输

		try {
			// If an UnsupportedEncodingException is thrown, the stack trace is printed and the
			// post still goes ahead with whatever parts were added before it.
			mpEntity.addPart("userId", new StringBody(String.valueOf(userId)));
			mpEntity.addPart("maxWidth", new StringBody(String.valueOf(maxThumbWidth)));
			mpEntity.addPart("maxHeight", new StringBody(String.valueOf(maxThumbHeight)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Counts only files actually added, so part names stay contiguous: for files [a, null, b]
		// the parts are pic0 = a and pic1 = b.
		int i = 0;
		for (File file : files) {
			// Null entries and paths that do not exist are skipped; if none remain, the post still
			// carries the three text fields.
			if (file != null && file.exists()) {
				mpEntity.addPart("pic"+ i++ ,new FileBody(file));//原图
			}
		}
		
		httpPost.setEntity(mpEntity);
				
		HttpResponse response;
		int res;
		HttpEntity resEntity;
		
		try {						
			response = httpClient.execute(httpPost);
			res = response.getStatusLine().getStatusCode();
			
			if (res == HttpStatus.SC_OK) {
				resEntity = response.getEntity();
				
				// getContentLength returns -1 when the length is unknown, as with a chunked reply.
				// That case, a missing entity and a zero length all fall through to the
				// empty-string return.
				int length = resEntity != null ? (int) resEntity.getContentLength() : 0;
				if (resEntity != null && length > 0) {
					byte[] data = new byte[length +1];
                    InputStream is = resEntity.getContent();
                    int readSize = 0, len = 0;
            		// Loops because one read may return fewer bytes than asked. It stops when
            		// readSize reaches length or the stream ends; for length 10, reads of 6 then 4
            		// give readSize 6, then 10, and exit.
            		while (true) {
						len = is.read(data, readSize, length - readSize);
						if (len != -1 && (readSize += len) != length) {
							continue;
						}
						break;
					}
            		// Decodes exactly length bytes with the platform default charset.
            		return new String(data, 0, length);
				}
			}
						
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection this task's own client opened.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached on a non-200 status, an empty or unknown-length body, or an IOException.
		return "";		
	}

}
