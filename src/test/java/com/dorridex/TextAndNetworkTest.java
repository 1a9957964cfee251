/*
 * Plain JUnit tests, with no Android runtime, for URLEncoder, ParserUtils and MultiHttpHandler,
 * checking good input as well as the null returned for unknown encodings or bad input. The network
 * test runs a loopback HTTP server, sends three requests at once and matches outcomes by URL,
 * since their threads may finish in any order.
 */
package com.dorridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorridex.dice.ParserUtils;
import com.dorridex.utils.network.IHttpResponseReceiver;
import com.dorridex.utils.network.MultiHttpHandler;
import com.dorridex.utils.network.URLEncoder;
import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

/**
 * The library parts that need no Android: URLEncoder, ParserUtils and MultiHttpHandler.
 */
public class TextAndNetworkTest {

	@Test
	public void urlEncoderEncodesAndDecodesBothEncodings() throws Exception {
		// Every character, ASCII included, becomes % and two lowercase hex digits of its byte in
		// the named code page.
		assertEquals("%41%e0%fa", URLEncoder.encode("A\u05D0\u05EA", "ISO-8859-8"));
		assertEquals("A\u05D0\u05EA\u00A9", URLEncoder.decode(new byte[] { 0x41, (byte) 0xE0, (byte) 0xFA, (byte) 0xA9 }, "ISO-8859-8"));
		// Under "Unicode" non-ASCII characters take the %u form with four hex digits.
		assertEquals("%41%u05d0", URLEncoder.encode("A\u05D0", "Unicode"));
		// Java's UTF-16 encoder begins with a byte-order mark; the lower-case name is accepted
		// too.
		assertEquals("A\u05D0", URLEncoder.decode("A\u05D0".getBytes("UTF-16"), "unicode"));
		assertNull(URLEncoder.encode("A", "UTF-8"));
		assertNull(URLEncoder.decode(new byte[] { 0x41 }, "no-such-encoding"));
	}

	/**
	 * The timeout fails the test instead of leaving it hanging if parsing never ends.
	 */
	@Test(timeout = 10000)
	public void parserUtilsReadsTextCDataAndEntitiesAndGivesNullOnBadInput() throws Exception {
		KXmlParser parser = ParserUtils.getParserForBytes("<a>x &amp; y<![CDATA[<z>]]></a>".getBytes("UTF-8"));
		assertEquals("x & y<z>", ParserUtils.getText(parser));
		assertEquals("<c>", ParserUtils.getCData(ParserUtils.getParserForBytes("<a>b<![CDATA[<c>]]></a>".getBytes("UTF-8"))));
		// An attribute with no value is only required not to lose the text after it.
		assertTrue(ParserUtils.getText(ParserUtils.getParserForBytes("<a checked>t</a>".getBytes("UTF-8"))).endsWith("t"));
		assertNull(ParserUtils.getParserForBytes("<a/>".getBytes("UTF-8"), "no-such-encoding"));
		// A malformed character reference gives null rather than an exception.
		assertNull(ParserUtils.getText(ParserUtils.getParserForBytes("<a>&#xZZ;</a>".getBytes("UTF-8"))));
		assertNull(ParserUtils.getCData(ParserUtils.getParserForBytes("<a>b</a>".getBytes("UTF-8"))));
	}

	@Test
	public void multiHttpHandlerHandsResponsesAndFailuresToTheReceiver() throws Exception {
		// Port 0 lets the system choose a free port, on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Echoes the method and body, so the reply shows which request arrived: a GET gives
			// "GET:", a POST of hi gives "POST:hi".
			byte[] body = (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		int refused;
		// A port that was free and is closed at once, so nothing should be listening when the
		// third request tries it.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			refused = closed.getLocalPort();
		}
		BlockingQueue<Object[]> outcomes = new ArrayBlockingQueue<Object[]>(3);
		IHttpResponseReceiver receiver = new IHttpResponseReceiver() {
			public void responseReceived(String url, byte[] response) {
				outcomes.add(new Object[] { url, new String(response) });
			}

			public void requestFailed(String url, Exception error) {
				outcomes.add(new Object[] { url, error });
			}
		};
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		MultiHttpHandler handler = new MultiHttpHandler();
		handler.request(base + "get", null, receiver);
		handler.request(base + "post", "hi".getBytes("UTF-8"), receiver);
		handler.request("http://127.0.0.1:" + refused + "/", null, receiver);
		Map<Object, Object> byUrl = new HashMap<Object, Object>();
		for (int i = 0; i < 3; i++) {
			// poll returns null after five seconds with no outcome, which then fails the test on
			// outcome[0].
			Object[] outcome = outcomes.poll(5, TimeUnit.SECONDS);
			byUrl.put(outcome[0], outcome[1]);
		}
		server.stop(0);
		assertEquals(Arrays.asList("GET:", "POST:hi"), Arrays.asList(byUrl.get(base + "get"), byUrl.get(base + "post")));
		// The refused connection reaches requestFailed as a ConnectException.
		assertTrue(byUrl.get("http://127.0.0.1:" + refused + "/") instanceof ConnectException);
	}
}
