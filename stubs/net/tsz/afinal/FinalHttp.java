/*
 * Stand-in for the modified afinal library's FinalHttp, which no registry serves: a real HTTP GET
 * on a background thread whose answer reaches the callback on the main thread, with the very url
 * string that was asked for.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private static final int TIMEOUT = 15000;

	public void get(final String url, final AjaxCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String body = read(url);
					handler.post(new Runnable() {

						@Override
						public void run() {
							callBack.onSuccess(body, url);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callBack.onFailure(e, String.valueOf(e.getMessage()), url);
						}
					});
				}
			}
		}).start();
	}

	private static String read(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
