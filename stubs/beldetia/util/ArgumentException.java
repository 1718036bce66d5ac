/* Stand-in for the outside library's command-line error: a small working replacement written for this project. */
package beldetia.util;

/**
 * A command-line option that is incomplete or has a malformed value.
 */
public class ArgumentException extends Exception {

	public ArgumentException(String message) {
		super(message);
	}
}
