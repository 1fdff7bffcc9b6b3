/* Stand-in for the XG push SDK's obfuscated service class a, which the app's c.java and e.java call. */
package com.tencent.android.tpush.service.b;

class a {
	static void access$2300(Object x, Object y, Object z) {
	}

	static void access$2400(Object x, Object y, Object z) {
	}
}
