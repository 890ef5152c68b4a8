/*
 * Thin wrapper over a DOM Document built with the JDK's DocumentBuilderFactory. A document is
 * either created with one empty root element or parsed from a string. It is serialized back
 * without an XML declaration. Checked parser and transformer errors are rethrown as YFCException.
 */
package com.pelmevel.yfc.dom;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.pelmevel.yfc.util.YFCException;

/**
 * An XML document over org.w3c.dom.
 */
public class YFCDocument {

	private final Document doc;

	/**
	 * Package-private, so that YFCElement can wrap an element's owner document.
	 */
	YFCDocument(Document doc) {
		this.doc = doc;
	}

	public static YFCDocument createDocument(String rootName) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(rootName));
			return new YFCDocument(doc);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument parse(String xml) {
		try {
			return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public YFCElement getDocumentElement() {
		// Returns a new wrapper on each call; all wrappers share the same DOM element, so a change
		// made through one shows through the others.
		return new YFCElement(doc.getDocumentElement());
	}

	public String getString() {
		return toXML(doc);
	}

	/**
	 * Serializes both whole documents and, through YFCElement.toString, single elements.
	 */
	static String toXML(Node node) {
		try {
			StringWriter out = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
