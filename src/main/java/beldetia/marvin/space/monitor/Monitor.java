package beldetia.marvin.space.monitor;

import beldetia.marvin.space.GraphicComponent;

/**
 * A component that watches elements of other components and shows something about them.
 */
public abstract class Monitor extends GraphicComponent {
}
