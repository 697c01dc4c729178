package com.welmerex.gxmoblie.web;

import android.content.Context;

import com.welmerex.gxmoblie.request.SubjectRequest;
import com.welmerex.gxmoblie.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Process-wide singleton for HTTP calls; every request reuses one AsyncHttpClient, each in a
 * context of its own whose parent is the client's (its cookie store), so requests that run at once
 * do not share a connection.
 */
public class GxMoblieClient {

	private AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	static GxMoblieClient gxMoClient;
	private Context mcontext;

	/**
	 * Only the first caller's application context is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static GxMoblieClient getIntance(Context context) {
		if (gxMoClient == null) {
			gxMoClient = new GxMoblieClient(context);
		}
		return gxMoClient;
	}

	private GxMoblieClient(Context context) {
		mcontext = context.getApplicationContext();
	}

	/**
	 * Each call installs a new PersistentCookieStore on the shared client, so cookies saved
	 * earlier are reloaded before the request.
	 */
	public void get(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		client.setCookieStore(pc);
		client.get(Utils.getAPI(), params, responseHandler);
	}

	public void get(String url, ResponseHandlerInterface jr) {
 
		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		client.setCookieStore(pc);
		client.get(mcontext, url, jr);
	}

	public void post(RequestParams params, ResponseHandlerInterface jr) {

		PersistentCookieStore pc = new PersistentCookieStore(mcontext);
		client.setCookieStore(pc);
		client.post(Utils.getAPI(), params, jr);
	}
	/**
	 * Posts subjectId to the common API address, not to its own URL.
	 */
	public void getContent(String subjectID,ResponseHandlerInterface jr){
		SubjectRequest cr = new SubjectRequest();
		cr.put("subjectId", subjectID);
		post(cr.getRp(), jr);
	}

}
