/*
 * Fetches the text at one URL with a GET on a worker thread and hands it to a callback on the UI
 * thread. doInBackground returns the body, an empty string for any status other than 200, or null
 * if an exception is thrown; onPostExecute passes that value on unchanged.
 */
package com.zalrotro.korea.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {
	public Callback listener;

	public interface Callback {
		void onResult(String raw);
	}

	public DownloadTask(Callback listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... param) {
		HttpURLConnection con = null;
		try {
			URL obj = new URL(param[0]);
			con = (HttpURLConnection) obj.openConnection();

			// Timeouts are in milliseconds: up to 100 seconds between reads and 10 seconds to
			// connect.
			con.setReadTimeout(100000);
			con.setConnectTimeout(10000);
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept-Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setDoInput(true);
			// No request body: with output on, Android sends the request as a POST.
			con.setDoOutput(false);

			int responseCode = con.getResponseCode();
			System.out.println("[TRACE], response code : " + responseCode);

			if (responseCode != HttpURLConnection.HTTP_OK)
				return "";

			InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8");
			BufferedReader br = new BufferedReader(in);
			StringBuilder buff = new StringBuilder();
			String line;
			while (true) {
				line = br.readLine();

				if (line == null)
					break;

				// readLine drops the line ending, so each line gets a newline back; a non-empty
				// body therefore always ends with one.
				buff.append(line + "\n");
			}
			return buff.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, with its stream and socket, on every path.
			if (con != null) con.disconnect();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		listener.onResult(result);
	}
}
