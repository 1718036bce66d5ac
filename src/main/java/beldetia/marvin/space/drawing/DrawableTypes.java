package beldetia.marvin.space.drawing;

/**
 * 
 * Enumerator describing drawable types.
 * 
 */
public enum DrawableTypes {
	/**
	 * Kinds of drawable, in declaration order.
	 */
	AromaticRing,
	Bond, 
	DoubleBond,
	TripleBond
}
