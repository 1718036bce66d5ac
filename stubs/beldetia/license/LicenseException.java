/* Stand-in for the outside library's licence error: a small working replacement written for this project. */
package beldetia.license;

/**
 * Thrown when a licensed feature is used without a valid licence. Unchecked.
 */
public class LicenseException extends RuntimeException {

	public LicenseException(String message) {
		super(message);
	}
}
