/*
 * Builds a drawable for each visible atom of a molecule and merges them into one static drawable.
 * For each atom, it skips hidden ones and, unless enabled, lone pairs. It then picks a joint or
 * ball reference, places and scales it in a Transform, wraps it in Atom for color and selection,
 * and stores it keyed by atom index. Later select calls reach the atoms through that map or
 * through the collection.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.struc.MoleculeIterators;
import beldetia.struc.PeriodicSystem;

import java.util.HashMap;

public class Atoms implements IDrawable {

    protected static final int HIDDEN = -1;
    protected static final int FADED = -2;
    protected static final int LONE_PAIR_TYPE = 130;
    protected DrawableCollection _drawableCollection;
    protected IDrawable _drawable;
    protected HashMap<Integer, IDrawable> _atoms;

    public Atoms(int drawType, int[] atomDrawTypes, MoleculeIterators.MoleculeInterface molecule) throws Exception {
        ISettingsProvider sp = DrawableFactory.GetSettingsProvider();
        // The settings decide whether the iterator includes hydrogens.
        MoleculeIterators.AtomIteratorInterface ai = molecule.getAtomIterator(sp.GetDrawHydrogens());

        HashMap<Integer, IDrawable> atoms = _atoms = new HashMap<Integer, IDrawable>(ai.getCount());
        ai.reset();
        while (ai.hasNext()) {
            if (atomDrawTypes[ai.getCurrentAtomId()] != HIDDEN && (sp.GetDrawLonePairs() || ai.getAtomType() != LONE_PAIR_TYPE)) {
                IDrawable atom;
                // Stick mode uses joints and leaves their scale alone here.
                if (drawType == DrawableFactory.DRAW_TYPE_STICK) {
                    atom = DrawableFactory.Get().GetReferenceJoint();
                } else {
                    atom = DrawableFactory.Get().GetReferenceBall();
                }
                Transform transform = new Transform(atom);
                transform.getTransform().setPos(ai.getX(), ai.getY(), ai.getZ());
                if (drawType != DrawableFactory.DRAW_TYPE_STICK) {
                    // Scaled balls take the element's atomic radius, halved for lone pairs.
                    // Otherwise only hydrogen (type 1) and lone pairs shrink to half size.
                    if (sp.GetScaledBalls()) {
                        double f = PeriodicSystem.getAtomicRadius(ai.getAtomType());
                        if (ai.getAtomType() == LONE_PAIR_TYPE) {
                            f *= 0.5;
                        }
                        transform.getTransform().setScale((float) f, (float) f, (float) f);
                    } else {
                        if (ai.getAtomType() == 1 || ai.getAtomType() == LONE_PAIR_TYPE) {
                            transform.getTransform().setScale(0.5f, 0.5f, 0.5f);
                        }
                    }
                }
                atom = new Atom(transform);
                // The color is set before select so that Atom records it as the color to restore
                // on deselect.
                byte[] color = sp.getColor(ai, molecule);

                atom.setColor(color);

                atom.select(sp.isSelectedAtom(ai.current()));
                atoms.put(ai.current(), atom);
            }
            ai.next();
        }

        // The collection is kept so that single atoms can still be selected by index after the
        // merge.
        _drawable = DrawableFactory.Get()._CreateStaticDrawable(_drawableCollection = new DrawableCollection(atoms));
        init();
    }

    public void cleanup() {
        _drawable.cleanup();
    }

    /**
     * Applies the flag only to atoms the settings provider currently reports as selected and
     * leaves the others unchanged.
     */
    public void select(boolean select) {
        for (java.util.Map.Entry<Integer, IDrawable> e : _atoms.entrySet()) {
            // The map key is the atom index.
            if (DrawableFactory.GetSettingsProvider().isSelectedAtom(e.getKey())) {

                e.getValue().select(select);
            }
        }
    }

    /**
     * Each index is passed to the collection, whose keys are the atom indices stored in the
     * constructor.
     */
    public void select(int[] atomIndices, boolean select) {
        for (int i : atomIndices) {
            _drawableCollection.select(i, select);
        }
    }

    public void select(int i, boolean select) {
        _drawableCollection.select(i, select);
    }

    public void setColor(byte[] color) {
    }

    public void init() {
        _drawable.init();
    }

    public void draw() {
        _drawable.draw();
    }

    public DrawType getDrawType() {
        return _drawable.getDrawType();
    }

    public int getVertexCount() {
        return _drawable.getVertexCount();
    }
}
