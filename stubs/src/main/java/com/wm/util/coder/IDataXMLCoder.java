// Stand-in for the host library's XML pipeline coder, in a small XML form of its own:
// <IData> holds named <value>, <record>, <array type="..."> and <object type="..."> elements.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IDataXMLCoder {

	public IData readFromFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return decode(in);
		}
	}

	public void writeToFile(File file, IData data) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			encode(out, data);
		}
	}

	public IData decode(InputStream in) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return (IData) read(doc.getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public void encode(OutputStream out, IData data) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.renameNode(write(doc, data), null, "IData"));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private Element write(Document doc, Object value) {
		Element e;
		if (value == null) {
			e = doc.createElement("null");
		} else if (value instanceof IData) {
			e = doc.createElement("record");
			IDataCursor c = ((IData) value).getCursor();
			while (c.next()) {
				Element child = write(doc, c.getValue());
				child.setAttribute("name", c.getKey());
				e.appendChild(child);
			}
		} else if (value.getClass().isArray()) {
			e = doc.createElement("array");
			e.setAttribute("type", value.getClass().getComponentType().getName());
			for (int i = 0; i < Array.getLength(value); i++) {
				e.appendChild(write(doc, Array.get(value, i)));
			}
		} else if (value instanceof String) {
			e = doc.createElement("value");
			e.setTextContent((String) value);
		} else {
			e = doc.createElement("object");
			e.setAttribute("type", value.getClass().getName());
			e.setTextContent(value.toString());
		}
		return e;
	}

	private Object read(Element e) throws Exception {
		switch (e.getTagName()) {
		case "null":
			return null;
		case "value":
			return e.getTextContent();
		case "object":
			Class<?> type = Class.forName(e.getAttribute("type"));
			return type.getMethod("valueOf", String.class).invoke(null, e.getTextContent());
		case "array":
			List<Object> items = new ArrayList<Object>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					items.add(read((Element) n));
				}
			}
			Object array = Array.newInstance(Class.forName(e.getAttribute("type")), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, items.get(i));
			}
			return array;
		default:
			IData data = IDataFactory.create();
			IDataCursor c = data.getCursor();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					c.insertAfter(((Element) n).getAttribute("name"), read((Element) n));
				}
			}
			return data;
		}
	}
}
