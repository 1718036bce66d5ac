/*
 * Colors a molecular surface in three stages. AtomEntries relates the atoms of the molecules to
 * the surface, WeightedValues turns those entries into per-point property values, and
 * PropertyMapper converts the values into colors on the surface. Most setters only pass settings
 * on to one or more of these helpers, so settings must be in place before a coloring call. The
 * recomputeEntriesIsNecessary flag lets doColoring(int) reuse entries between calls, while
 * updateColors only reruns the final mapping step on the values that are already computed.
 */
package beldetia.marvin.space;

import beldetia.marvin.space.grid.AtomEntries;
import beldetia.marvin.space.grid.PropertyMapper;
import beldetia.marvin.space.grid.WeightedValues;
import beldetia.marvin.space.util.Palette;
import beldetia.marvin.util.ColorPaletteUtil;
import beldetia.struc.MoleculeIterators;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SurfaceColoring {

    /**
     * Radius modes for setEntryRadiusMode, which passes the same mode to both the entry and the
     * distance calculation.
     */
    public static final int RADIUS_VDW=1;
    public static final int RADIUS_VDW_EXTENDED=2;
    public static final int RADIUS_CONSTANT=3;

    /**
     * Weight modes for setWeightMode; doColoring(int) always forces DISTANCE_WEIGHTED for its
     * built-in mappings.
     */
    public static final int NEAREST_VALUE=0;
    public static final int SUM_OF_VALUES=1;
    public static final int MEAN_VALUE=2;
    public static final int DISTANCE_WEIGHTED=3;

    public static final int DISTANCE_FROM_VDW=1;
    public static final int DISTANCE_FROM_VDW_EXTENDED=2;
    public static final int DISTANCE_CONSTANT=3;

    /**
     * Mapping modes handled by doColoring(int); no case there matches ATOM_PROPERTY_MAPPING or
     * GRID_MAPPING.
     */
    public static final int BUILT_IN_CPK_MAPPING = 2;
    public static final int BUILT_IN_RESIDUE_MAPPING = 3;
    public static final int BUILT_IN_CHAIN_MAPPING = 4;
    public static final int BUILT_IN_SECONDARY_STRUCTURE_MAPPING = 5;
    public static final int BUILT_IN_RAINBOW_MAPPING = 6;

    public static final int ATOM_PROPERTY_MAPPING = 1;
    public static final int GRID_MAPPING = 0;

    /**
     * The decrease modes are powers of two, 1 to 8, and are passed unchanged to
     * setPropertyValueDecreasement.
     */
    public static final int NO_DECREASE = 1;
    public static final int DECREASE_LINEAR = 2;
    public static final int DECREASE_SQUARE = 4;
    public static final int DECREASE_RECIPROCAL_SQUARE = 8;

    public static final int COLOR_MAPPER_RAINBOW=2;
    public static final int COLOR_MAPPER_REVERSE_RAINBOW=3;
    public static final int COLOR_MAPPER_RED_TO_BLUE=0;
    public static final int COLOR_MAPPER_BLUE_TO_RED=1;
    public static final int COLOR_MAPPER_GREEN_TO_BLUE=5;
    public static final int COLOR_MAPPER_BLUE_TO_GREEN=4;
    public static final int COLOR_MAPPER_FIRE=6;

    private ArrayList molecules;
    private SurfaceComponent surface;
    /**
     * Grid step for entry computation; any value that is not positive, such as the default -1,
     * selects the setEntries overload without a step.
     */
    private float step = -1f;

    AtomEntries entries;
    WeightedValues values;
    PropertyMapper pm = new PropertyMapper();

    private boolean recomputeEntriesIsNecessary = true;
    private boolean propertyObjectIsSet = false;

    /**
     * Leaves molecules and entries null, so an instance built this way can only use calls that
     * touch values and pm, or setSurface.
     */
    public SurfaceColoring(SurfaceComponent surface) {
        this.surface = surface;
        values = new WeightedValues();
    }
    public SurfaceColoring(ArrayList molecules, SurfaceComponent surface) {
        this.molecules = molecules;
        this.surface = surface;
        entries = new AtomEntries();
        values = new WeightedValues();
    }
    public SurfaceColoring(ArrayList molecules, SurfaceComponent surface, float step) {
        this.molecules = molecules;
        this.surface = surface;
        this.step = step;
        entries = new AtomEntries();
        values = new WeightedValues();
    }
    protected void finalize() throws Throwable {
        molecules = null;
        surface = null;
        entries = null;
        values = null;
        pm = null;
    }
    /**
     * Splits one progress bar over the stages in the order doColoring runs them: entries 0–50,
     * values 50–80, mapping 80–100. The null checks cover the surface-only constructor, which
     * creates no entries.
     */
    public void setProgressBar(ProgressBarInterface progressBar) {
        if (entries != null) entries.setProgressBar(progressBar, 0, 50);
        if (values != null) values.setProgressBar(progressBar, 50, 80);
        if (pm != null) pm.setProgressBar(progressBar, 80, 100);
    }

    public void setSurface(SurfaceComponent surface){
      this.surface=surface;
    }

    public void reset() {
        entries.reset();
        values.reset();
        pm.reset();
        // The cleared entries are rebuilt on the next doColoring(int).
        recomputeEntriesIsNecessary = true;
    }
    public void setPropertyObject(Object object, int mappingMode) {
        propertyObjectIsSet = true;
        values.setPropertyObject(object,mappingMode);
    }
    public void setPropertyMethod(Method m) throws Exception {
        values.setPropertyMethod(m);
    }
    /**
     * Always asks for a single-pole palette; the two-argument overload lets callers choose.
     */
    public void setBuiltInColorMapperMethod(int mode) throws Exception {
        pm.setBuiltInPropertyColorMapperMethod(mode, false);
    }
    public void setBuiltInColorMapperMethod(int mode, boolean twoPolePalette) throws Exception {
        // modes 7, 8 and 9 always get a single-pole palette
        if (mode != 7 &&
            mode != 8 &&
            mode != 9) {
            pm.setBuiltInPropertyColorMapperMethod(mode, twoPolePalette);
        } else pm.setBuiltInPropertyColorMapperMethod(mode, false);
    }
    public void changeColorMapperColors(int mode) {
        pm.changePaletteColors(mode);
    }
    public void setPropertyColorMapperRange(double min, double max) {
        pm.setPropertyColorMapperRange(min, max);
    }
    public void setPropertyColorMapperMethod(Method m) throws Exception {
        pm.setPropertyColorMapperMethod(m);
    }
    public void setPropertyColorObject(Object o) {
        pm.setPropertyColorObject(o);
    }
    /**
     * Always recomputes entries, unlike doColoring(int), which reuses them until reset or a radius
     * setter marks them stale.
     */
    public void doColoring() throws Exception {
        // The step overload is chosen only when a positive step was given to the three-argument
        // constructor.
        if (step > 0) entries.setEntries(molecules, surface, step);
        else entries.setEntries(molecules, surface);
        values.setAtomEntries(molecules, surface, entries);
        pm.doMapping(surface, values);
    }
    /**
     * Each built-in case selects a property from the mode and takes its color function by
     * reflection, from a method that takes one int or a double. Any mode outside 2–6 still
     * refreshes stale entries but colors nothing. Recomputation also depends on the surface and
     * molecules at call time, so a later setSurface is not enough on its own to mark the entries
     * stale.
     */
    public void doColoring(int mappingMode) throws Exception {
        // Entries are recomputed only after reset or a setter that changes them; distance-radius
        // setters affect only values and do not set this flag.
        if (recomputeEntriesIsNecessary) {
            if (step > 0) entries.setEntries(molecules, surface, step);
            else entries.setEntries(molecules, surface);
            recomputeEntriesIsNecessary = false;
        }
        switch (mappingMode) {
            case BUILT_IN_CPK_MAPPING:
                values.setBuiltInPropertyMethod(mappingMode);
                // Overrides any mode set earlier through setWeightMode, so built-in colorings
                // always blend neighbouring atoms by distance.
                values.setWeightMode(DISTANCE_WEIGHTED);
                values.setAtomEntries(molecules, surface, entries);
                pm.setPropertyColorMapperMethod(Colors.class.getMethod("getCPKByteColor", new Class[] {int.class}));
                pm.doMapping(surface, values);
                break;
            case BUILT_IN_RESIDUE_MAPPING:
                values.setBuiltInPropertyMethod(mappingMode);
                values.setWeightMode(DISTANCE_WEIGHTED);
                values.setAtomEntries(molecules, surface, entries);
                pm.setPropertyColorMapperMethod(Colors.class.getMethod("getResidueByteColor", new Class[] {int.class}));
                pm.doMapping(surface, values);
                break;
            case BUILT_IN_CHAIN_MAPPING:
                values.setBuiltInPropertyMethod(mappingMode);
                values.setWeightMode(DISTANCE_WEIGHTED);
                values.setAtomEntries(molecules, surface, entries);
                pm.setPropertyColorMapperMethod(Colors.class.getMethod("getChainColor", new Class[]{int.class}));
                pm.doMapping(surface, values);
                break;
            case BUILT_IN_SECONDARY_STRUCTURE_MAPPING:
                values.setBuiltInPropertyMethod(mappingMode);
                values.setWeightMode(DISTANCE_WEIGHTED);
                values.setAtomEntries(molecules, surface, entries);
                pm.setPropertyColorMapperMethod(Colors.class.getMethod("getSecondaryTypeColor", new Class[]{int.class}));
                pm.doMapping(surface, values);
                break;
            case BUILT_IN_RAINBOW_MAPPING:
                values.setBuiltInPropertyMethod(mappingMode);
                values.setWeightMode(DISTANCE_WEIGHTED);
                values.setAtomEntries(molecules, surface, entries);
                // i is declared outside the loop so its final value shows whether a
                // PolymerVisualizer was found. For example, with two molecules and neither one a
                // PolymerVisualizer, the loop ends with i == 2 == size.
                int i;
                for (i = 0; i < molecules.size(); i++) {
                    MoleculeIterators.MoleculeInterface mi = (MoleculeIterators.MoleculeInterface)molecules.get(i);
                    if (mi instanceof PolymerVisualizer) {
                        pm.setPropertyColorObject(((PolymerVisualizer)mi).getRainbowPalette());
                        break;
                    }
                }
                // With no rainbow palette the surface keeps its previous colors. The values have
                // still been recomputed at this point.
                if (i == molecules.size()) {
                    System.out.println("Rainbow palette not found.");
                    break;
                }      
                pm.setPropertyColorMapperMethod(Palette.class.getMethod("getByteColor",
                                                                        new Class[]{double.class}));
                pm.doMapping(surface, values);
                break;
        }
    }
    /**
     * Sets one mode on both the entries and the distance radius, so the two stay consistent; the
     * entries must then be rebuilt.
     */
    public void setEntryRadiusMode(int mode) {
        entries.setEntryRadiusMode(mode);
        values.setDistanceRadiusMode(mode);
        recomputeEntriesIsNecessary = true;
    }
    public void setAtomRadiusExtension(float r) {
        entries.setAtomRadiusExtension(r);
        values.setDistanceRadiusExtension(r);
        recomputeEntriesIsNecessary = true;
    }
    public void setConstantAtomRadius(float r) {
        entries.setConstantAtomRadius(r);
        values.setConstantDistanceRadius(r);
        recomputeEntriesIsNecessary = true;
    }
    /**
     * Changes only how distances are weighted, so the cached entries stay valid and no rebuild is
     * flagged. A later setEntryRadiusMode overwrites this setting.
     */
    public void setDistanceRadiusMode(int mode) {
        values.setDistanceRadiusMode(mode);
    }
    public void setDistanceRadiusExtension(float r) {
        values.setDistanceRadiusExtension(r);
    }
    public void setConstantDistanceRadius(float r) {
        values.setConstantDistanceRadius(r);
    }

    public void setPropertyValueDecreasement(int decrease) {
        values.setPropertyValueDecreasement(decrease);
    }
    public void setReciprocalConstant(double c) {
        values.setReciprocalConstant(c);
    }
    public void setWeightMode(int mode) {
        values.setWeightMode(mode);
    }
    public void setHomogeneousPaletteColors(byte colorArray[][]) {
        pm.setHomogeneousPaletteColors(colorArray);
    }

    public static String[] getBuiltInPalettes() {
        return ColorPaletteUtil.getBuiltInPalettes();
    }

    public static byte[][] getBuiltInPalette(int paletteId) {
        return ColorPaletteUtil.getBuiltInPalette(paletteId);
    }

    public static byte[][] getBuiltInPalette(Object paletteId) {
        return ColorPaletteUtil.getBuiltInPalette(paletteId);
    }

    /**
     * The value range comes from the most recent value computation; it is stale until a doColoring
     * call runs again.
     */
    public double getMinimumValue() {
        return values.getMinimumValue();
    }
    public double getMaximumValue() {
        return values.getMaximumValue();
    }

    /**
     * Sets the color-mapping bounds, which can differ from the computed value range; call
     * updateColors to apply them.
     */
    public void setMinimumValue(double v) {
        pm.setMinimumValue(v);
    }
    public void setMaximumValue(double v) {
        pm.setMaximumValue(v);
    }

    /**
     * Works on the palette chosen through setBuiltInColorMapperMethod.
     */
    public void setLowerCutoffValue(double v) {
        pm.getBuiltInPalette().setLowerCutoff(v);
    }
    public void setUpperCutoffValue(double v) {
        pm.getBuiltInPalette().setUpperCutoff(v);
    }
    public void setSmoothColoringToCutoffValues(boolean b) {
        // Does nothing when no built-in palette has been chosen.
        if (pm.getBuiltInPalette() == null) return;
        pm.getBuiltInPalette().smoothColorToCutoffValues(b);
    }
    
    /**
     * Repaints from the current values using the latest palette, range or cutoff settings, without
     * recomputing entries or values.
     */
    public void updateColors() throws Exception {
        pm.doMapping(surface, values);
    }
}
