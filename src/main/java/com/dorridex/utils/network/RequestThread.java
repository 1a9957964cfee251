/*
 * Runs one request on its own thread, unpacking the triple into a string, a byte array and an
 * IHttpResponseReceiver for the handler's _request.
 */
package com.dorridex.utils.network;

import com.dorridex.utils.Triple;

class RequestThread extends Thread {
	private final Triple triple;

	RequestThread(MultiHttpHandler handler, Triple triple) {
		this.handler = handler;
		this.triple = triple;
	}

	final MultiHttpHandler handler;

	@Override
	public void run() {
		handler._request((String)triple.first(), (byte[])triple.second(), (IHttpResponseReceiver) triple.third(), 1);
	}
}
