/*
 * Builds parameters for "mapps.netdisk.upload", seeding format, version, method and session id.
 * Callers then add plain values through the Object overload and file parts through the File
 * overload, which needs a content type and reports a missing file by throwing.
 */
package com.welmerex.gxmoblie.request;

import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class NetDiskUpdateRequest {
	private RequestParams rp = new RequestParams();

	public NetDiskUpdateRequest() {
		rp.put("format", "json");
		rp.put("v", "1.0");
		rp.put("method", "mapps.netdisk.upload");
		rp.put("sessionId", SessionId.SESSIONID);
	}
	
	
	public RequestParams getRp() {
		return rp;
	}

	/**
	 * The new set replaces everything, so the seeded method and session entries, and any files
	 * already added, are lost unless it has them.
	 */
	public void setRp(RequestParams rp) {
		this.rp = rp;
	}

	/**
	 * Accepts any Object rather than only a String, passing it straight to RequestParams.
	 */
	public void put(String key, Object value) {
		rp.put(key, value);
	}
	/**
	 * Adds a file part with the given content type; a missing file is the caller's to handle.
	 */
	public void put(String key, File value,String contentType) throws FileNotFoundException {
		try {
			rp.put(key, value,contentType);
		} catch (FileNotFoundException e) {
			// The trace is logged and the same exception is then rethrown, so callers must still
			// catch it.
			e.printStackTrace();
			throw e;
		}
	}

}
