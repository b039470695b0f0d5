/*
 * Sends a form-encoded POST and returns the response body as text. Parameters are URL-encoded in
 * UTF-8 and joined with &, the connection gets a 10 s connect timeout and a 20 s read timeout, and
 * any status other than 200 or any exception yields null. The connection is disconnected in every
 * case.
 */
package com.example.cxvolunteer.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 POST 表单（UTF-8）方式请求服务器，返回响应内容；任何失败都返回 null
 */
public class HttpClientGetMsg {

	public static String doPost(String url) {
		// With no parameters the body is empty but a POST is still sent.
		return doPost(url, new HashMap<String, String>());
	}

	public static String doPost(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Example: {a=1, b=x y} becomes a=1&b=x+y; the pair order follows HashMap iteration,
			// not insertion.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty field such as k= instead of making URLEncoder
				// throw.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Non-200 replies are dropped without reading their body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
