/* Stand-in for the outside library's callback interface: a small working replacement written for this project. */
package beldetia.marvin.util;

/**
 * An object that answers named calls.
 */
public interface CallbackIface {

	/**
	 * Performs the call named method with argument arg and returns its result (may be null).
	 */
	Object callback(String method, Object arg);
}
