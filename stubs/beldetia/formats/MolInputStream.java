/* Stand-in for the outside chemistry library's molecule input stream: a small working replacement written for this project. */
package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An input stream that knows the molecule format of its content, from the first 64 KiB:
 * "smiles" (one word on each non-empty line), "mol" (MDL molfile or SDfile, V2000), "cube" (Gaussian cube), "pdb",
 * or null when none fits.
 */
public class MolInputStream extends FilterInputStream {
	private static final int LOOK = 1 << 16;
	private static final String NUMBER = "\\s+-?\\d*\\.?\\d+([eEdD][-+]?\\d+)?";
	private final String format;

	public MolInputStream(InputStream is) throws IOException {
		super(new BufferedInputStream(is, LOOK));
		in.mark(LOOK);
		byte[] b = new byte[LOOK];
		int n = 0;
		for (int r; n < LOOK && (r = in.read(b, n, LOOK - n)) > 0; n += r) {
		}
		in.reset();
		format = detect(new String(b, 0, n, StandardCharsets.ISO_8859_1));
	}

	public String getFormat() {
		return format;
	}

	private static String detect(String s) {
		String t = s.trim();
		if (!t.isEmpty() && !t.matches("(?s).*\\S[ \\t]+\\S.*")) {
			return "smiles";
		}
		String[] l = s.split("\r?\n", 8);
		if (l.length > 3 && l[3].contains("V2000")) {
			return "mol";
		}
		boolean cube = l.length > 6;
		for (int i = 2; i < 6 && cube; i++) {
			cube = l[i].matches("\\s*-?\\d+(" + NUMBER + "){3}.*");
		}
		if (cube) {
			return "cube";
		}
		for (String line : s.split("\r?\n")) {
			if (line.matches("(HEADER|ATOM  |HETATM|COMPND|CRYST1|MODEL ).*")) {
				return "pdb";
			}
		}
		return null;
	}
}
