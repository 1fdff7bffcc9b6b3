/* Stand-in for the XG push SDK's obfuscated service class b, which the app's c.java reads. */
package com.tencent.android.tpush.service.b;

class b {
	Object b;
	Object c;
	Object d;
}
