/*
 * Stand-in for the maker's XML text utilities.
 */
package com.zalnoren.util.xml;

import com.zalnoren.util.string.CharBuffer;

public class XMLUtil {

	/** Writes text into out with every occurrence of search replaced by replacement. */
	public static void replace(String text, String search, String replacement, CharBuffer out) {
		int from = 0;
		for (int at = text.indexOf(search); at >= 0 && search.length() > 0; at = text.indexOf(search, from)) {
			out.append(text.substring(from, at)).append(replacement);
			from = at + search.length();
		}
		out.append(text.substring(from));
	}
}
