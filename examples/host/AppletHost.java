/* Example host: plays the browser's applet runtime for PluginApplet; not part of the viewer. */
package host;

import beldetia.marvin.space.gui.PluginApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Gives PluginApplet the parameters of the command line (name=value each), runs init() and shows
 * the applet in a frame.
 */
@SuppressWarnings("removal")
public class AppletHost {

	public static void main(String[] args) {
		final HashMap<String, String> params = new HashMap<String, String>();
		for (String a : args) {
			// Each argument is split at its first '=', so a value may itself contain '='.
			params.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		}
		PluginApplet applet = new PluginApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				// The document base and the code base are both the working directory.
				return getCodeBase();
			}

			public URL getCodeBase() {
				try {
					// The absolute form of the empty path is the working directory; as an existing
					// directory, its URL ends with a slash.
					return new File("").getAbsoluteFile().toURI().toURL();
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		// init runs on the main thread, before the frame is shown.
		applet.init();
		JFrame f = new JFrame("PluginApplet");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.add(applet);
		f.setSize(800, 600);
		f.setVisible(true);
	}
}
