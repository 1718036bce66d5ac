/* Stand-in for the outside library's version information: a small working replacement written for this project. */
package beldetia.marvin.version;

public class VersionInfo {

	/** Version of the library, shown in frame titles and used in the online help path. */
	public static final String MARVIN_VERSION = "5.0";
}
