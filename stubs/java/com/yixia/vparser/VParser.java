// Stand-in for the VParser SDK: resolves a video page URL into its stream URLs by asking the
// page's site for JSON (GET with "Accept: application/json"). Any failure gives null.
package com.yixia.vparser;

import android.content.Context;
import android.util.Log;

import com.yixia.vparser.model.Video;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VParser {

	public VParser(Context context) {
	}

	public Video parse(String pageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Accept", "application/json");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			Video video = new Video();
			video.title = field(json, "title");
			video.videoUriHD1080 = field(json, "videoUriHD1080");
			video.videoUriHD720 = field(json, "videoUriHD720");
			video.videoUriSD = field(json, "videoUriSD");
			video.videoUri = field(json, "videoUri");
			video.videoUriED = field(json, "videoUriED");
			video.videoSiteUri = pageUrl;
			return video;
		} catch (Exception e) {
			Log.w("VParser", pageUrl, e);
			return null;
		}
	}

	private static String field(JSONObject json, String name) {
		return json.isNull(name) ? null : json.optString(name);
	}
}
