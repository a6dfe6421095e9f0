package lib;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class xmlUtil {

	// Trims what comes before the first tag (blank lines, a byte-order mark) before parsing.
	public static boolean TrataString = true;

	public static Document XMLFromString(String xml, boolean trataString) throws Exception {
		if (trataString) {
			int i = xml.indexOf('<');
			xml = (i > 0) ? xml.substring(i).trim() : xml.trim();
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}
}
