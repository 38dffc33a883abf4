/*
 * Reads the text at the first URL argument with a GET on a background thread. Utility's loading
 * indicator is shown in onPreExecute and hidden in onPostExecute when show_loading is set. The
 * body is decoded as UTF-8 and becomes the task result, and any exception gives an empty string
 * instead.
 */
package com.norrorex.mkk.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestTask extends AsyncTask<String, Void, String> {
	Context ctx;
	boolean show_loading;

	public RequestTask(Context ctx, boolean show_loading) {
		this.ctx = ctx;
		this.show_loading = show_loading;
	}

	@Override
	protected void onPreExecute() {
		if (show_loading)
			Utility.ShowLoading(ctx);
	}

	@Override
	protected String doInBackground(String... uri) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(uri[0]).openConnection();
			try {
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			} finally {
				// Runs whether reading succeeded or threw, before the outer catch.
				con.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (show_loading)
			Utility.HideLoading(ctx);
	}
}
