// Stand-in for the Baidu cloud storage (BCS) SDK client: putObject PUTs the file to
// http://<host>/<bucket><object> (the storage stand-in keeps it), generateUrl gives that URL.
package com.baidu.inf.iis.bcs;

import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.request.GenerateUrlRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BaiduBCS {

	private final BCSCredentials credentials;
	private final String host;
	private String encoding = "UTF-8";

	public BaiduBCS(BCSCredentials credentials, String host) {
		this.credentials = credentials;
		this.host = host;
	}

	/** The encoding of object names in URLs. */
	public void setDefaultEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Returns nothing, whereas the library's putObject returns a response with the object's
	 * metadata; here any reply other than 200 becomes an IOException.
	 */
	public void putObject(PutObjectRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(request.getBucket(), request.getObject()))
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(request.getFile().length());
		InputStream in = new FileInputStream(request.getFile());
		try {
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
		} finally {
			in.close();
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("putObject " + request.getObject() + ": HTTP " + code);
	}

	public String generateUrl(GenerateUrlRequest request) {
		return url(request.getBucket(), request.getObject());
	}

	private String url(String bucket, String object) {
		try {
			return "http://" + host + "/" + bucket
					+ URLEncoder.encode(object, encoding).replace("%2F", "/").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
