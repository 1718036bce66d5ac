/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package beldetia.marvin.space.drawing.gl;

public class GLScene {
}
