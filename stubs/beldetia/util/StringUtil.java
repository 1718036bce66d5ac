/* Stand-in for the outside library's string helpers: a small working replacement written for this project. */
package beldetia.util;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * Splits s at every occurrence of the literal separator sep (not a regular expression).
	 * Without an occurrence, or with a null or empty sep, the result is {s}.
	 */
	public static String[] split(String s, String sep) {
		if (sep == null || sep.length() == 0)
			return new String[] {s};
		ArrayList<String> parts = new ArrayList<String>();
		int i = 0, j;
		while ((j = s.indexOf(sep, i)) >= 0) {
			parts.add(s.substring(i, j));
			i = j + sep.length();
		}
		parts.add(s.substring(i));
		return parts.toArray(new String[parts.size()]);
	}
}
