/* Stand-in for the outside chemistry library's calculation plugin failure: a small working replacement written for this project. */
package beldetia.marvin.plugin;

/**
 * A calculation could not be done.
 */
public class PluginException extends Exception {
	public PluginException(Throwable cause) {
		super(cause);
	}
}
