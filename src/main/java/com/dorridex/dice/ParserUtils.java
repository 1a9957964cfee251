package com.dorridex.dice;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;

/**
 * Util methods that wrap the KXmlParser to read XML from bytes.
 */
public class ParserUtils {

	/** The default encoding to use when encoding is not given to the parser. */
	private static String defaultEncoding = "UTF-8";

	/**
	 * Static helpers only.
	 */
	private ParserUtils() {
	}

	/**
	 * @param encoding
	 *            the encoding to set default to.
	 */
	public static void setDefaultEncoding(String encoding) {
		// Shared by all callers, and used only by the one-argument getParserForBytes.
		defaultEncoding = encoding;
	}

	/**
	 * Gets a parser, initialised ready to read the bytes passed in with the given encoding.
	 * 
	 * @param bytes
	 *            - bytes to read and parse.
	 * @param encoding
	 *            - encoding of the bytes.
	 * @return KXmlParser initialised ready to read, or null if it could not be set up.
	 */
	public static KXmlParser getParserForBytes(byte[] bytes, String encoding) {
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
		InputStreamReader sr = null;
		try {
			// If the encoding is not supported, only a stack trace is printed and sr stays null.
			sr = new InputStreamReader(byteIn, encoding);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		KXmlParser parser = new KXmlParser();
		try {
			// Relaxed mode lets kXML accept markup that is not strictly well formed.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			parser.setInput(sr);
			// Move to the first tag in the XML.
			parser.next();
		} catch (Exception e) {
			// Any failure in setup or in the first next() gives null, not an exception.
			parser = null;
		}
		return parser;
	}

	/**
	 * Gets a parser, initialised ready to read the bytes passed in.
	 * 
	 * @param bytes
	 *            - bytes to read and parse.
	 * @return KXmlParser initialised ready to read.
	 */
	public static KXmlParser getParserForBytes(byte[] bytes) {
		return getParserForBytes(bytes, defaultEncoding);
	}

	/**
	 * Grabs the text between the current start and end tag and returns the value.
	 * 
	 * @param parser
	 *            - Parser to read from.
	 * @return String text between the start and end tag.
	 */
	public static String getText(KXmlParser parser) {
		String returnStr = "";
		try {
			// Move to the content itself.
			parser.nextToken();

			// Event types from TEXT upward (text, CDATA, entity refs, whitespace, comments and the
			// like) are joined together. The loop stops at a start tag, end tag or document end.
			// An empty element gives "" and an exception gives null.
			while (parser.getEventType() >= KXmlParser.TEXT) {
				returnStr += parser.getText();
				parser.nextToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnStr = null;
		}
		return returnStr;
	}

	public static String getCData(KXmlParser parser) {
		String returnStr = "";
		try {
			// Move to the cdsect. With none left the parser stops at the document end, whose text is null.
			while (parser.getEventType() != KXmlParser.CDSECT && parser.getEventType() != KXmlParser.END_DOCUMENT) parser.nextToken();
			returnStr = parser.getText();

		} catch (Exception e) {
			e.printStackTrace();
			returnStr = null;
		}
		return returnStr;
	}
}
