/*
 * Wrapper over a DOM Element that maps absent attributes to null and stores booleans as Y or N.
 * The wrapper holds nothing but the element, so several wrappers of one element see each other's
 * changes.
 */
package com.pelmevel.yfc.dom;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An XML element over org.w3c.dom; a missing attribute reads as null.
 */
public class YFCElement {

	private final Element elem;

	YFCElement(Element elem) {
		this.elem = elem;
	}

	public String getAttribute(String name) {
		// DOM getAttribute returns "" for a missing attribute, so hasAttribute is checked first to
		// tell absent from empty.
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value) {
		elem.setAttribute(name, value);
	}

	/** Stored as Y or N. */
	public void setAttribute(String name, boolean value) {
		elem.setAttribute(name, value ? "Y" : "N");
	}

	public boolean getBooleanAttribute(String name) {
		// Anything other than exactly Y, including a missing attribute, reads as false.
		return "Y".equals(getAttribute(name));
	}

	public Map<String, String> getAttributes() {
		// LinkedHashMap keeps the order the DOM reports, and readXML follows that order.
		Map<String, String> attrs = new LinkedHashMap<>();
		NamedNodeMap nodes = elem.getAttributes();
		for (int i = 0; i < nodes.getLength(); i++)
			attrs.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
		return attrs;
	}

	public void removeAttribute(String name) {
		elem.removeAttribute(name);
	}

	public YFCDocument getOwnerDocument() {
		return new YFCDocument(elem.getOwnerDocument());
	}

	@Override
	public String toString() {
		return YFCDocument.toXML(elem);
	}
}
