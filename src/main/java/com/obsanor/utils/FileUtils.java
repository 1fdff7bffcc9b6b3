/*
 * Reads a whole assets file into a UTF-8 string.
 */
package com.obsanor.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 读取assets下的文件内容
	 */
	public static String getStringAsset(String fileName, Context context) throws Exception {
		InputStream in = context.getAssets().open(fileName);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 1 KB chunks, so any file length works. Decoding only after the full copy keeps
		// multibyte characters split across chunks intact.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
