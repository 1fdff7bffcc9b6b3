/* Stand-in for the XG push SDK's obfuscated service class d, which the app's e.java reads. */
package com.tencent.android.tpush.service.b;

class d {
	Object a_3;
	Object b;
}
