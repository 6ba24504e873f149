/* Stand-in for the JH Labs support class com.jhlabs.xml.XMLParser (not served by any registry): written from its callers. */
package com.jhlabs.xml;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Parses XML with the JDK's SAX parser and reports it to a SAX1 DocumentHandler. The byte stream
 * of the input source stays open after parsing: it belongs to the caller, which may be reading a
 * zip archive that goes on after the XML entry.
 */
public class XMLParser {

	private DocumentHandler handler;

	public XMLParser() {
	}

	/**
	 * @param validating false from every caller: no document is validated
	 */
	public XMLParser(boolean validating) {
	}

	public void setDocumentHandler(DocumentHandler handler) {
		this.handler = handler;
	}

	public void parse(InputSource source) throws SAXException, IOException {
		Parser parser;
		try {
			parser = SAXParserFactory.newInstance().newSAXParser().getParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		parser.setDocumentHandler(handler);
		parser.parse(new InputSource(new FilterInputStream(source.getByteStream()) {
			public void close() {
			}
		}));
	}
}
