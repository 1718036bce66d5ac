/*
 * Lets an object expose the ITransform that holds its position, rotation and scale.
 */
package beldetia.marvin.space.drawing.iface;

public interface ITransformable {

    ITransform getTransform();

}
