/* Stand-in for the outside library's installation finder: a small working replacement written for this project. */
package beldetia.util;

import java.io.File;

public class FindCodeBase {

	/**
	 * The directory of the jar this class was loaded from (or the classes directory itself);
	 * the working directory when that cannot be found.
	 */
	public static String getCodeBaseDir() {
		try {
			File f = new File(FindCodeBase.class.getProtectionDomain().getCodeSource()
				.getLocation().toURI());
			return (f.isFile() ? f.getParentFile() : f).getPath();
		} catch (Exception e) {
			return System.getProperty("user.dir");
		}
	}
}
