/* Stand-in for xUtils 2's ResponseStream (see com.lidroid.xutils.HttpUtils): the answer's body, read once. */
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class ResponseStream {
	private final String body;

	public ResponseStream(HttpResponse response) throws IOException {
		body = EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public String readString() throws IOException {
		return body;
	}
}
