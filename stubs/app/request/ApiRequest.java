/*
 * Stand-in for the maker's HTTP helper, which no registry serves: a GET of the set url off the
 * main thread, answered on the main thread.
 */
package app.request;

import android.content.Context;
import android.os.AsyncTask;

import app.data.model.RequestModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiRequest extends AsyncTask<RequestModel, Void, Void> {

	private final RequestCallback callback;
	private String url;
	private int responseCode;
	private String body;

	public ApiRequest(Context context, RequestCallback callback, int requestId) {
		this.callback = callback;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected Void doInBackground(RequestModel... models) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			responseCode = connection.getResponseCode();
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; in != null && (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			body = out.toString("UTF-8");
			connection.disconnect();
		} catch (Exception e) {
			responseCode = -1;
			body = String.valueOf(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (responseCode == HttpURLConnection.HTTP_OK) {
			callback.onResponse(body, responseCode, false);
		} else {
			callback.onError(body, responseCode);
		}
	}
}
