/* Stand-in for the browser launcher library: a small working replacement written for this project. */
package beldetia.edu.stanford.ejalbert;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {

	/**
	 * Opens url in the system browser, through java.awt.Desktop when it can browse, otherwise
	 * with xdg-open.
	 * @throws IOException when the browser cannot be started
	 */
	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (URISyntaxException e) {
				throw new IOException("Invalid URL: " + url, e);
			}
			return;
		}
		new ProcessBuilder("xdg-open", url).start();
	}
}
