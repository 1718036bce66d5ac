package beldetia.marvin.space.drawing;

/**
 *
 * Exception thrown on drawable errors.
 * 
 */
public class DrawableException extends Exception {
	
	/**
	 * Carries only a message, with no cause.
	 */
	public DrawableException(String message) {
		super(message);
	}

}
