package beldetia.marvin.space;

/**
 * Receives the progress of a long operation, in percent.
 */
public interface ProgressBarInterface {
	/**
	 * Given as a percentage; 50 means half done.
	 */
	public void setProgress(int percent);
}
