package beldetia.marvin.space.grid;

import beldetia.marvin.space.ProgressBarInterface;
import beldetia.marvin.space.SurfaceComponent;
import beldetia.marvin.space.util.Palette;
import beldetia.marvin.util.ColorPaletteUtil;

import java.lang.reflect.Method;

/**
 * A PropertyMapper object is responsible to
 * generate a mapping of a SurfaceComponent based onto a WeightedValues object
 */
public class PropertyMapper {

  Method colorMapperMethod = null;
  Object colorObject = null;
  Palette palette = null;

  private boolean builtInPaletteInUse = false;
  private boolean rangeIsSetManually = false;
  
  private ProgressBarInterface progressBar;
  private int startProgress;
  private int progressLength;

  protected void finalize() throws Throwable {
    colorMapperMethod = null;
    colorObject = null;
    palette = null;
  }
  
  public void setProgressBar(ProgressBarInterface progressBar, int start, int end) {
    this.progressBar = progressBar;
    startProgress = start;
    progressLength = end - startProgress;
  }
  
  public void reset() {
    colorMapperMethod = null;
    colorObject = null;
    palette = null;
    builtInPaletteInUse = false;
    rangeIsSetManually = false;
  }      

  //call for user defined color mapping methods:
  public void setPropertyColorMapperMethod(Method colorMapperMethod)
                                            throws Exception {
    this.colorMapperMethod = colorMapperMethod;
  }

  //call for user defined color mapping classes with method getByteColor(double anyArgument)
  public void setPropertyColorObject(Object o) {
    colorObject = o;
  }

  public void setPropertyColorMapperRange(double min, double max) {
    // Requires a palette to be set first, otherwise this throws.
    palette.setMin(min); palette.setMax(max);
    rangeIsSetManually = true;
  }

  public void setMinimumValue(double min) {
    palette.setMin(min); rangeIsSetManually = true;
  }

  public void setMaximumValue(double max) {
    palette.setMax(max); rangeIsSetManually = true;
  }

  public void setHomogeneousPaletteColors(byte[][] colorArray) {
    builtInPaletteInUse = true;
    // Unit range with the given colors; getByteColor on Palette becomes the mapping method,
    // invoked on the palette because no color object is set.
    palette = new Palette(0.0, 1.0);
    palette.clear();
    for (int i = 0; i < colorArray.length; i++)
      palette.putColor(colorArray[i]);
    try {
      setPropertyColorMapperMethod(Palette.class.getMethod("getByteColor",
                                                        new Class[] {Double.TYPE}));
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void changePaletteColors(int paletteId) {
    // Without a palette there is nothing to recolor.
    if (palette == null) return;
    palette.clear();
    palette.putColors(ColorPaletteUtil.getBuiltInPalette(paletteId));
  }

  public void setBuiltInPropertyColorMapperMethod(int mode,
                                                  boolean twoPolePalette) {
    builtInPaletteInUse = true;
    // Two-pole palettes are centred on zero, suiting signed properties.
    if (twoPolePalette)
      palette = new Palette(-0.5, 0.5, 0.0);
    else
      palette = new Palette(0.0, 1.0);
    changePaletteColors(mode);

    try {
      setPropertyColorMapperMethod(Palette.class.getMethod("getByteColor",
                                                      new Class[] {Double.TYPE}));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * map the given WeightedValues onto a SurfaceComponent object
   */
  public void doMapping(SurfaceComponent surface, WeightedValues values)
                                                         throws Exception {
    setProgress(startProgress);
    // 1000 vertices over a length of 50 give 20, so progress advances once every 20 vertices.
    // Zero disables updates.
    int verticesPerStep = progressLength > 0 ? surface.getVertexCount() / progressLength : 0;
    surface.coloring(true);

    // A built-in palette follows the data range unless the user fixed min or max; palette must
    // already exist, as the setters below also assume.
    if (builtInPaletteInUse && !rangeIsSetManually) {
      palette.setMin(values.getMinimumValue());
      palette.setMax(values.getMaximumValue());
    }

    for (int i = 0; i < surface.getVertexCount(); i++) {
      // Fresh array per vertex, since weighted colors are summed into it.
      byte[] color = new byte[3];
      if (values.singleAtomEntries()) {
        Object o = values.sValues[i];
        if (o == null) {         // no neighbor atom in the range of the grid
          surface.putColor(surface.getColor3());
          continue;
        }
        color = invoke(o);
      } else { // multiple atom entries
        Object[] wValues = values.mValues[i];
        if (wValues == null) {   // no neighbor atoms in the range of the grid
          surface.putColor(surface.getColor3());
          continue;
        }
        // Entries alternate value, weight; an odd trailing element is ignored. Weighted sums are
        // added as bytes, so large totals wrap.
        for (int j = 0; j < wValues.length / 2; j++) {
          byte[] c = invoke(wValues[j * 2]);
          float weight = ((Float)wValues[j * 2 + 1]).floatValue();
          color[0] += c[0] * weight;
          color[1] += c[1] * weight;
          color[2] += c[2] * weight;
        }
      }
      surface.putColor(color);

      if (verticesPerStep > 0 && i % verticesPerStep == 0)
        setProgress(startProgress + i / verticesPerStep);
    }
  }


   private void setProgress(int i) {
    if (progressBar != null)
      progressBar.setProgress(i);
   }

  //returns the Palette object in the case of using built-in color mapper methods
  public Palette getBuiltInPalette() {
    return palette;
  }

  //calls the user's property color mapper method
  private byte[] invoke(Object value) throws Exception {
    // A user color object takes precedence; otherwise the method is called on the built-in
    // palette.
    if (colorObject != null)
      return (byte[])colorMapperMethod.invoke(colorObject, value);
    else
      return (byte[])colorMapperMethod.invoke(palette, value);
  }

}
