// Stand-in for the host library's text encoding helper.
package com.wm.util;

import java.text.Normalizer;

public class EncUtil {

	/** Unicode NFC form of the text. */
	public static String normalize(String text) {
		return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
	}
}
