/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls.
 * The request is sent for real through Apache httpclient.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

	/** Sends the request and waits for the whole answer. */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			HttpPost request = new HttpPost(url);
			if (params != null) {
				request.setEntity(new UrlEncodedFormEntity(params.getBodyParams(), "UTF-8"));
			}
			return new ResponseStream(new DefaultHttpClient().execute(request));
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}
}
