/*
 * Part of the stand-in for the company's server (see CompanyServer): reads the
 * multipart/form-data uploads that the app posts.
 */
package com.welmerex.gxmoblie.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The fields of a multipart/form-data request: their text, and a file's name and bytes. */
class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	final Map<String, byte[]> fields = new HashMap<String, byte[]>();
	final Map<String, String> fileNames = new HashMap<String, String>();

	Multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = CompanyServer.readAll(ex.getRequestBody());
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				fields.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
				Matcher fileName = FILENAME.matcher(headers);
				if (fileName.find()) {
					fileNames.put(name.group(1), fileName.group(1));
				}
			}
			start = next;
		}
	}

	String text(String name) {
		byte[] value = fields.get(name);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
