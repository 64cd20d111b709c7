// Stand-in for com.alibaba.sdk.android.oss.OSSClient (Aliyun OSS Android SDK; plain stand-in storing objects by HTTP PUT).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stores each object with an HTTP PUT of its bytes to endpoint/bucket/key (path style;
 * "http://" is put in front of an endpoint given without a scheme). Runs on a worker thread:
 * progress after every 8 KB written, then onSuccess on a 2xx answer, onFailure with a
 * ServiceException on any other status, or with a ClientException when the file cannot be read
 * or the server cannot be reached.
 */
public class OSSClient implements OSS {
	private static final int CHUNK = 8 * 1024;

	private String endpoint;

	/**
	 * Both other arguments are ignored, so nothing is signed; the SDK's client signs requests with
	 * the provider's keys.
	 */
	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
		this.endpoint = endpoint;
	}

	@Override
	public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				putObject(request, completedCallback);
			}
		}, "oss-put").start();
	}

	private String objectUrl(PutObjectRequest request) {
		String base = endpoint == null ? "" : endpoint.trim();
		if (!base.contains("://")) {
			base = "http://" + base;
		}
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + "/" + request.getBucketName() + "/" + request.getObjectKey();
	}

	private void putObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		byte[] data;
		try {
			data = request.getUploadData() != null ? request.getUploadData() : readFile(request.getUploadFilePath());
		} catch (IOException e) {
			completedCallback.onFailure(request, new ClientException("cannot read " + request.getUploadFilePath(), e), null);
			return;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(objectUrl(request));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			String type = URLConnection.guessContentTypeFromName(request.getObjectKey());
			conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
			OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
			OutputStream out = conn.getOutputStream();
			for (int written = 0; written < data.length;) {
				int n = Math.min(CHUNK, data.length - written);
				out.write(data, written, n);
				written += n;
				if (progress != null) {
					progress.onProgress(request, written, data.length);
				}
			}
			out.close();
			int status = conn.getResponseCode();
			String requestId = conn.getHeaderField("x-oss-request-id");
			if (status / 100 == 2) {
				completedCallback.onSuccess(request, new PutObjectResult(status, requestId, conn.getHeaderField("ETag")));
			} else {
				InputStream err = conn.getErrorStream();
				String raw = err == null ? "" : new String(readAll(err), "UTF-8");
				// errorCode is the status as text; the SDK takes Code from the XML error body.
				completedCallback.onFailure(request, null,
						new ServiceException(status, conn.getResponseMessage(), String.valueOf(status), requestId, url.getHost(), raw));
			}
		} catch (IOException e) {
			completedCallback.onFailure(request, new ClientException(e.getMessage(), e), null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[CHUNK];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
