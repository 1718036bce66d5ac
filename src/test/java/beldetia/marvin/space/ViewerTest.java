/*
 * Tests that put an MSpaceEasy viewer in a shown JFrame, as the program does, and check what it
 * drew or the state it reports. showViewer builds the window and waits for the GL scene to be
 * realized. readImage then copies the drawn frame into a BufferedImage from inside a GLRunnable,
 * and the colour test counts pixels in that image. The other two tests feed processArguments a
 * file it cannot parse, and click the Help menu and find the window it opens.
 */
package beldetia.marvin.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.space.gui.MSpaceFrame;
import beldetia.marvin.space.util.ImageUtils;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLRunnable;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Opens the viewer in a window, as the program does, and reads back what it drew.
 */
public class ViewerTest {

	/** A viewer of the given grid in a shown window. */
	static MSpaceEasy showViewer(int rows, int cols) throws Exception {
		MSpaceEasy ms = new MSpaceEasy(rows, cols, true);
		JFrame f = new JFrame();
		ms.addCanvas(f.getContentPane());
		ms.setSize(300, 300);
		f.pack();
		f.setVisible(true);
		// Polls at most 100 times at 100 ms, so it waits about 10 seconds at most, and returns the
		// viewer whether or not the scene was realized.
		for (int i = 0; i < 100 && !ms.getGraphicScene().isRealized(); i++) {
			Thread.sleep(100);
		}
		return ms;
	}

	static String resource(String name) throws Exception {
		// getResource returns null for a missing resource, so a wrong name fails here with a
		// NullPointerException rather than later.
		return new File(ViewerTest.class.getResource(name).toURI()).getPath();
	}

	static BufferedImage readImage(final GraphicScene scene) {
		// A one-element array lets the anonymous GLRunnable hand its result back, because a
		// captured local cannot be reassigned.
		final BufferedImage[] img = new BufferedImage[1];
		scene.invoke(true, new GLRunnable() {
			public boolean run(GLAutoDrawable d) {
				// Reads pixels inside run, where the drawable's GL context is current; the whole
				// surface is read, from corner 0,0 to its full width and height.
				img[0] = ImageUtils.readPixels(d.getGL().getGL2(), 0, 0, d.getSurfaceWidth(), d.getSurfaceHeight());
				return true;
			}
		});
		return img[0];
	}

	@Test
	public void drawsAtomsInTheirCpkColours() throws Exception {
		MSpaceEasy ms = showViewer(1, 1);
		ArrayList comps = ms.openMolecule(resource("/acetate.mol"));
		assertEquals(1, comps.size());
		ms.getEventHandler().resetView();
		BufferedImage img = readImage(ms.getGraphicScene());
		int red = 0, gray = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// Unpacks the packed RGB int: red is bits 16 to 23, green 8 to 15 and blue 0 to 7;
				// for example 0xC81E1E gives r=200, g=30, b=30.
				int p = img.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
				// Counts a pixel as red when red is above 120 and both other channels are under a
				// third of it: with r=200 both must be below 66. Otherwise it counts as gray when
				// red is above 60 and green and blue each lie within 10 of red.
				if (r > 120 && g < r / 3 && b < r / 3) {
					red++; // oxygen
				} else if (r > 60 && Math.abs(r - g) < 10 && Math.abs(r - b) < 10) {
					gray++; // carbon
				}
			}
		}
		assertTrue("oxygen pixels: " + red, red > 200);
		assertTrue("carbon pixels: " + gray, gray > 200);
	}

	@Test
	public void reportsAFileThatCannotBeRead() throws Exception {
		MSpaceEasy ms = showViewer(1, 1);
		File bad = File.createTempFile("bad", ".mol");
		FileWriter w = new FileWriter(bad);
		w.write("this is\nno molecule\n");
		w.close();
		// The list holds the unreadable file and the SMILES text "CCO".
		ms.processArguments(10, new ArrayList(Arrays.asList(bad.getPath())), new ArrayList(Arrays.asList("CCO")), false,
			false, false, new Properties(), "Medium");
		assertNotNull(ms.getEventHandler().getLastError());
		// Exactly one component means the SMILES loaded and the bad file added nothing.
		assertEquals(1, ms.getGraphicScene().getCell(0).getComponentCount());
		assertTrue(ms.getGraphicScene().isDisplayable());
	}

	@Test
	public void helpMenuOpensTheBundledPage() throws Exception {
		MSpaceEasy ms = new MSpaceEasy(true);
		final MSpaceFrame frame = new MSpaceFrame();
		ms.addCanvas(frame.getContentPane());
		ms.addMenuBar(frame);
		// The click runs on the event dispatch thread through invokeAndWait, so the help window
		// exists before the window scan below.
		SwingUtilities.invokeAndWait(() -> frame.getJMenuBar().getMenu(2).getItem(0).doClick());
		JEditorPane page = null;
		for (Window w : Window.getWindows()) {
			// Takes a showing JFrame with the help title; its content pane's component at index 1
			// must be a scroll pane holding the editor. If no window matches, page stays null and
			// the wait loop throws a NullPointerException.
			if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().equals(MSpaceFrame.programName + " Help")) {
				page = (JEditorPane) ((JScrollPane) ((JFrame) w).getContentPane().getComponent(1)).getViewport().getView();
			}
		}
		for (int i = 0; i < 50 && page.getPage() == null; i++) {
			Thread.sleep(100); // the page loads in the background
		}
		// MSpaceEasy.class.getResource resolves help.html relative to MSpaceEasy's package.
		assertEquals(MSpaceEasy.class.getResource("help.html"), page.getPage());
	}
}
