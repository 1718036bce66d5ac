/* Stand-in for the outside library's text decoding: a small working replacement written for this project. */
package beldetia.marvin.util.text;

public class EncodingUtil {

	/**
	 * Decodes JavaScript string escapes: \n, \t, \r, \b, \f, \\, \", \', \xXX and \\uXXXX.
	 * Any other escaped character stands for itself.
	 */
	public static String decodeJs(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				b.append(c);
				continue;
			}
			c = s.charAt(++i);
			int n = c == 'u' ? 4 : c == 'x' ? 2 : 0;
			if (n > 0 && i + n < s.length()) {
				b.append((char)Integer.parseInt(s.substring(i + 1, i + 1 + n), 16));
				i += n;
			} else {
				int k = "ntrbf".indexOf(c);
				b.append(k >= 0 ? "\n\t\r\b\f".charAt(k) : c);
			}
		}
		return b.toString();
	}
}
