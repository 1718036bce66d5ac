/* Stand-in for the outside library's parent panel interface: a small working replacement written for this project. */
package beldetia.marvin.util;

import java.awt.Window;

/**
 * A component that manages the windows opened on its behalf.
 */
public interface ParentPanelIface {

	void showWindow(Window w);

	void hideWindow(Window w);

	/** Disposes or unregisters the window. */
	void unregWindow(Window w);
}
