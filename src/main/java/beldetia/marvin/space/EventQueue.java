package beldetia.marvin.space;

import java.util.Vector;

/**
 * Class for storing events.
 */
public class EventQueue extends Vector {

    /**
     * Removes and returns the first element of the EventQueue.
     * @return the first object, or null if the queue is empty
     */
    public Object getFirst() {
        // FIFO removal from the front. Vector methods are synchronized, but the size check and the
        // remove are two separate calls.
        if (size() > 0) {
            return remove(0);
        } else {
            return null;
        }
    }
}
