/*
 * Blocking HTTP helpers for the API layer. get and post return the response body as a UTF-8 string
 * only for status 200, and return null on any other status or on an exception, so the caller must
 * treat null as a network failure. post sends a JSON object body, while update sends a file as
 * multipart and checks the JSON "code" field itself. All three read bodies through
 * changeInputStream, and each call builds its own DefaultHttpClient, so no connection state is
 * shared between calls.
 */
package com.obsanor.apis;

import android.util.Log;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpClientUtil {

	/**
	 * Posts an empty JSON-typed body to a fixed search address, carrying the query values as
	 * URL-encoded request headers. On status 200 it returns the body with each line ending in a
	 * newline; otherwise it returns null.
	 */
	public static String post2() {
		String res = null;
		URL url;
		String pathUrl = "http://203.0.113.11:8080/api/account/search";
		try {
			url = new URL(pathUrl);
			// 打开和URL之间的连接
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// 设置URL请求方法
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Content-Type", "application/json");
			httpConn.setRequestProperty("Connection", "Keep-Alive");

			httpConn.setRequestProperty("Charset", "UTF-8");

			String name = URLEncoder.encode("黄", "utf-8");
			httpConn.setRequestProperty("phone", name);

			String username = URLEncoder.encode("黄", "utf-8");
			httpConn.setRequestProperty("username", username);

			// Opening and closing the output stream sends the POST with an empty body before the
			// status is read.
			OutputStream outputStream = httpConn.getOutputStream();
			outputStream.close();

			// 获取相应的状态码
			int responseCode = httpConn.getResponseCode();
			// 若请求正常，则读取流中的信息
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				BufferedReader responseReader;
				// 处理响应流，必须与服务器响应流输出的编码一致
				responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),
						"utf-8"));
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine).append("\n");
				}
				responseReader.close();

				Log.e("LXL", "返回:" + sb.toString());
				res = sb.toString();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public static String post(String url, List<NameValuePair> params) {
		String strResult = null;
		try {
			JsonObject js = new JsonObject();
			// Only the first two pairs go into the JSON body: [(phone,"138"),(username,"li")]
			// becomes {"phone":"138","username":"li"}, and any third pair is dropped.
			if (params.size() > 0) {
				js.addProperty(params.get(0).getName(), params.get(0).getValue());
			}
			if (params.size() > 1) {
				js.addProperty(params.get(1).getName(), params.get(1).getValue());
			}

			StringEntity encodedHE = new StringEntity(js.toString(), "utf-8");
			encodedHE.setContentEncoding("utf-8");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Both the connect and read timeouts are 150 000 ms, which is 150 seconds.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 150 * 1000);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 150 * 1000);
			HttpPost request = new HttpPost(url);
			request.addHeader("Content-Type", "application/json");
			request.setEntity(encodedHE);

			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				InputStream inStrem = httpResponse.getEntity().getContent();
				strResult = changeInputStream(inStrem, "utf-8");
				inStrem.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	public static String get(String url) {
		String strResult = null;
		try {
			// DefaultHttpClient用于发送GET请求

			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();

			// GET allows 300 000 ms, twice the POST timeouts.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300 * 1000);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 300 * 1000);

			HttpGet request = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				InputStream inStrem = httpResponse.getEntity().getContent();
				strResult = changeInputStream(inStrem, "utf-8");
				inStrem.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * Copies the stream in 1024-byte chunks into memory and decodes the whole buffer once, so
	 * multi-byte characters split across chunks still decode correctly. A null stream gives "",
	 * and read errors are logged and rethrown.
	 */
	private static String changeInputStream(InputStream inputStream, String encode) throws IOException {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = "";
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, len);
				}
				result = new String(outputStream.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return result;
	}

	/**
	 * Sends the file as the multipart part "headString". A non-200 status is only logged and the
	 * body is still parsed as JSON, so success is judged by "code" equal to "1"; any other code
	 * turns the server's "message" into the exception text.
	 */
	public static boolean update(String url, File file) throws Exception {
		HttpPost httpRequest = new HttpPost(url);
		MultipartEntity mEntity = new MultipartEntity();
		mEntity.addPart("headString", new FileBody(file));
		httpRequest.setEntity(mEntity);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Log.d("Code", httpResponse.getStatusLine().toString());
		}
		String result = changeInputStream(httpResponse.getEntity().getContent(), "utf-8");
		// Shuts the client down once the body is in memory; the JSON is then parsed from the
		// copied string.
		httpClient.getConnectionManager().shutdown();

		JSONObject json = new JSONObject(result);
		if (!"1".equals(json.getString("code"))) {

			throw new Exception(json.getString("message"));
		}

		return true;
	}

}
