/*
 * request returns at once after handing URL, body and receiver, packed in a Triple, to a new
 * RequestThread. _request does one exchange over HttpURLConnection, buffering the whole body in
 * memory, and on any exception calls itself with one fewer try, so the receiver hears once: the
 * body on success or the last exception.
 */
package com.dorridex.utils.network;

import com.dorridex.utils.Triple;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request on a thread of its own, so several can be under way at once.
 */
public class MultiHttpHandler {

	/**
	 * Starts the request: a POST of postData, or a GET when it is null. The receiver gets the
	 * outcome.
	 */
	public void request(String url, byte[] postData, IHttpResponseReceiver receiver) {
		new RequestThread(this, new Triple(url, postData, receiver)).start();
	}

	/**
	 * Does the exchange, trying again on failure until the tries are used up; then the last
	 * failure reaches the receiver.
	 */
	void _request(String url, byte[] postData, IHttpResponseReceiver receiver, int tries) {
		HttpURLConnection connection = null;
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (postData != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postData);
				out.close();
			}
			// HttpURLConnection throws here for error statuses such as 404, so those take the
			// retry path too.
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				response.write(buffer, 0, read);
			}
			in.close();
		} catch (Exception e) {
			// With tries = 3, two retries follow a failure and the third failure is reported;
			// tries of 1 or less reports at once.
			if (tries > 1) {
				_request(url, postData, receiver, tries - 1);
			} else {
				receiver.requestFailed(url, e);
			}
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Outside the try, so an exception thrown by the receiver is not taken for a failed
		// attempt.
		receiver.responseReceived(url, response.toByteArray());
	}
}
