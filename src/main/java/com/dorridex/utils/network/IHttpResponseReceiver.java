/*
 * Callbacks for a finished request, given its URL with either the whole body or the exception.
 */
package com.dorridex.utils.network;

/**
 * Receives the outcome of a request, on the request's own thread.
 */
public interface IHttpResponseReceiver {

	public void responseReceived(String url, byte[] response);

	public void requestFailed(String url, Exception error);
}
