/* Stand-in for xUtils 2's MultipartEntity: httpmime's multipart body under xUtils' name. */
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
