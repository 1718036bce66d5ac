/*
 * Holds a fixed scripted animation as text and feeds it to an MSpaceEventHandler as a log to
 * replay. The no-argument constructor only builds the object, so callers fetch the script
 * themselves through getInputStream. The handler constructor starts playback at once by passing
 * that same stream to processLog. The script is a constant, so every instance plays the same
 * sequence.
 */
package beldetia.marvin.space;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Class to demonstrate Marvin Space power with a scripted animation.
 */

public class AnimationDemo {
    /**
     * A title line and a blank line come first, then one command per line. Plain lines set display
     * properties such as colours, draw types and surfaces. Lines starting with -- are timed
     * actions: waits, animated rotations, zooms and shifts, and visibility toggles that take a
     * boolean and three numbers. Lines are joined with \n, and the last line has no trailing
     * newline.
     */
    private static final String log =
        "MarvinSpace Log File\n\n" +
            "load mols-3d/1AID.pdb\n" +
            "MacroMolecule.LineWidth 1\n" +
            "Background.Color #003333\n" +
            "Background.Smooth true\n" +
            "--wait 1500\n" +
            "--rotateAnimated 0 90 0\n" +
            "--rotateAnimated 30 0 0\n" +
            "--setVisible false 0 0 3\n" +
            "--setVisible false 0 0 5\n" +
            "Ligand.DrawType Stick\n" +
            "--wait 0\n" +
            "ShowSecondaryStructure Cartoon\n" +
            "MacroMolecule.ColorType SecondaryStructure\n" +
            "--wait 2000\n" +
            "--wait 1000\n" +
            "--setVisible false 0 0 0\n" +
            "--setVisible false 0 0 1\n" +
            "--setVisible false 0 0 6\n" +
            "--wait 0\n" +
            "--rotateAnimated 0 360 0\n" +
            "Colors.SheetColor #ffff00\n" +
            "Colors.CoilColor #33ff00\n" +
            "--rotateAnimated 0 180 0\n" +
            "Colors.HelixColor #ccffcc\n" +
            "Colors.SheetColor #006600\n" +
            "--rotateAnimated 0 180 0\n" +
            "SecondaryStructure.ColorType Residue\n" +
            "--rotateAnimated 0 360 0\n" +
            "SecondaryStructure.ColorType Chain\n" +

            "--rotateAnimated 0 360 0\n" +
            "SecondaryStructure.ColorType Rainbow\n" +
            "--rotateAnimated 0 360 0\n" +
            "MacroMolecule.ColorType B-factor\n" +
            "SecondaryStructure.ColorType B-factor\n" +
            "--wait 2000\n" +
            "--wait 1000\n" +
            "--setVisible true 0 0 0\n" +
            "--setVisible true 0 0 1\n" +
            "--setVisible true 0 0 6\n" +
            "--setVisible false 0 1 0\n" +
            "--wait 2000\n" +
            "Water.DrawType Ball\n" +
            "Water.BallRadius 0.25\n" +
            "ShowSurface Connolly\n" +
            "Surface.ColorType B-factor\n" +
            "--wait 0\n" +
            "--setVisible false 0 0 0\n" +
            "--setVisible false 0 0 1\n" +
            "--rotateAnimated 0 360 0\n" +
            "--wait 2000\n" +
            "Ligand.DrawType Stick\n" +
            "--zoomAnimatedTo 151 20\n" +
            "--shiftAnimated 0 150 30\n" +
            "Ligand.Hydrogens true\n" +
            "Ligand.StickRadius 0.2\n" +
            "--wait 500\n" +
            "--zoomAnimatedTo 71 50\n" +
            "--shiftAnimated 50 0 25\n" +
            "--rotateAnimated 0 -16 0\n" +
            "--rotateAnimated 16 0 0\n" +
            "--wait 1000\n" +
            "--wait 1000\n" +
            "--setVisible false 0 0 6\n" +
            "--setVisible false 0 0 4\n" +
            "--setVisible false 0 0 2\n" +
            "--setVisible false 0 2 0";

    /** Creates a new instance of AnimationDemo */
    public AnimationDemo() {
    }

    /** Creates a new instance of AnimationDemo and plays the demo on the given event handler */
    public AnimationDemo(MSpaceEventHandler eventHandler) {
        // Playback starts inside the constructor, so the handler must be ready before this object
        // is built; the second argument is always passed as true.
        eventHandler.processLog(getInputStream(), true);
    }

    /**
     * Gets an InputStream instance which contains the demonstrating commands.
     * @return Demonstrating commands.
     */
    public InputStream getInputStream() {
        // A new stream is built on each call, so the script can be read again from the start. The
        // bytes use the platform default charset, and the script holds only ASCII characters.
        return new ByteArrayInputStream(log.getBytes());
    }

}
