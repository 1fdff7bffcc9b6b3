/* Stand-in for xUtils 2's HttpRequest (see com.lidroid.xutils.HttpUtils): only the method the app sends. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
