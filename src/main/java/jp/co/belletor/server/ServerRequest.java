/*
 * Sends a multipart form POST on a background thread and reports the outcome when it finishes.
 * Callers add string fields with addParameter before running the task. doInBackground builds an
 * HTTP client, posts the entity to serverUrl and wraps the reply in a ServerResponse, and
 * onPostExecute passes it to the callback as a success or an error. Subclasses can hook in through
 * prepareRequest and parseResponse.
 */
package jp.co.belletor.server;

import android.os.AsyncTask;

import java.io.IOException;
import java.nio.charset.Charset;

import jp.co.belletor.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ServerRequest extends AsyncTask<Object, Object, ServerResponse> {
	
	/* サーバのRequest先URL */
	protected String serverUrl;
	/* マルチパート */
	protected MultipartEntity entity;
	/* オブザーバオブジェクト */
	protected ServerResponseCallback observerObject;
	
	/**
	 * コンストラクタ
	 * @param url サーバのURL
	 * @param observer 結果の通知先
	 */
	public ServerRequest(String url, ServerResponseCallback observer) {
		this.serverUrl = url;
		this.observerObject = observer;
		this.entity = new MultipartEntity();
	}
	
	/**
	 * Each field is encoded as UTF-8 text. Parts must be added before the task runs, because
	 * doInBackground attaches this entity to the post. If an IOException occurs it is only
	 * printed, and the field is left out.
	 */
	public void addParameter(String field, String parameter) {
		try {
			entity.addPart(field, new StringBody(parameter, Charset.forName("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty hook that runs after the entity is attached and before the request is sent.
	 */
	protected void prepareRequest() {
		
	}
	
	/**
	 * レスポンスデータを解析するメソッド
	 * @param response レスポンスデータ
	 */
	protected ServerResponse parseResponse(HttpResponse response) {
		// Reads the whole body as a string. If reading fails, the stack trace is printed and a
		// ServerResponse without content is returned.
		HttpEntity entity = response.getEntity();
		ServerResponse responseObject = null;
		
		try {
			responseObject = new ServerResponse();
			responseObject.setContent(EntityUtils.toString(entity));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return responseObject;
	}
	
	@Override
	protected ServerResponse doInBackground(Object... params) {
		HttpParams htParam = new BasicHttpParams();
		HttpProtocolParams.setVersion(htParam, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(htParam, "utf-8");
		SchemeRegistry scheme = new SchemeRegistry();
		// Uses port 80 for http and port 443 for https, with https using the library's default SSL
		// socket factory.
		scheme.register(new Scheme("http", new PlainSocketFactory(), 80));
		scheme.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpClient httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(htParam, scheme), htParam);
		ServerResponse response = null;
		HttpPost httpPost = new HttpPost(serverUrl);

		httpPost.setEntity(entity);
		prepareRequest();

		try {
			HttpResponse httpResponse = httpclient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			// A status other than 200 gives a ServerResponse that carries only the status code. An
			// IOException leaves response null.
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(this, "Http Request Error (" + statusCode + "):" + httpResponse.getStatusLine().getReasonPhrase());
				response = new ServerResponse();
				response.setStatusCode(statusCode);
			} else {
				response = parseResponse(httpResponse);
				response.setStatusCode(statusCode);
				
				entity.consumeContent();
				httpclient.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(ServerResponse result) {
		if (observerObject != null) {
			// Success needs three things: a non-null result, status 200 and non-null content. In
			// every other case the error callback receives the result, which may be null.
			if (result != null && result.getStatusCode() == HttpStatus.SC_OK && result.getContent() != null) {
				observerObject.serverRequestDidFinish(result);
			} else {
				observerObject.serverRequestError(result);
			}
		}
	}
}
