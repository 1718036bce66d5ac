package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.struc.MoleculeIterators;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 
 * This class draws bonds including colors.
 * Bonds whose both ends share a color are drawn in one piece,
 * others are split at their midpoint and each half gets the
 * color of its own atom.
 *
 */
public class Bonds implements IDrawable {
	/**
	 * Magic numbers.
	 */
	protected static final int 
		HIDDEN = -1,
		FADED = -2;
	protected static final int LONE_PAIR_TYPE  = 130;
	protected IDrawable _drawable;
	protected HashMap<Integer, IDrawable> _dynamicDrawables;
	
	/**
	 * 
	 * @param dynamicDrawables map receiving the non-static bond drawables
	 * @param drawType draw type of the bonds
	 * @param atomDrawTypes draw type of each atom, hidden atoms get no bonds
	 * @param molecule molecule whose bonds are drawn
	 * @throws Exception
	 */
	public Bonds(HashMap<Integer, IDrawable> dynamicDrawables, int drawType, int[] atomDrawTypes, MoleculeIterators.MoleculeInterface molecule) throws Exception{	
		// The caller's map is kept and filled directly, so non-static bond pieces show up in it
		// without being returned.
		_dynamicDrawables = dynamicDrawables;
		ISettingsProvider sp = DrawableFactory.GetSettingsProvider();
		final MoleculeIterators.BondIteratorInterface bi = molecule.getBondIterator(sp.GetDrawHydrogens());
		final MoleculeIterators.AtomIteratorInterface atomsWithH = molecule.getAtomIterator(true);
		molecule.getBondIterator(true);
		boolean[] lonelyAtoms = new boolean[atomsWithH.getMaxIndex()];
		Arrays.fill(lonelyAtoms, true);
		HashMap<Integer, IDrawable> bonds;
		// Counter
		int i = 0;
		// Initial capacity is twice the bond count because a bond split at its midpoint gives two
		// pieces. With zero bonds the default capacity is used.
		if(bi.getCount() > 0){
			bonds = new HashMap<Integer, IDrawable>(bi.getCount() << 1);
		}else{
			bonds = new HashMap<Integer, IDrawable>();
		}
		bi.reset();
		while(bi.hasNext()){
			// A bond is skipped if either end atom is hidden, if it touches a hydrogen (atom type
			// 1) while hydrogens are off, or if it touches a lone pair while lone pairs are off.
			// atomDrawTypes must cover every atom index the iterator reports.
			if(
					!( 
					atomDrawTypes[bi.getAtomIndex(1)] == HIDDEN 
					|| atomDrawTypes[bi.getAtomIndex(2)] == HIDDEN 
					)
					&& (sp.GetDrawHydrogens() 
						|| !( 
							bi.getAtomType(1) == 1
							|| bi.getAtomType(2) == 1 
							)
						 )
					&& (sp.GetDrawLonePairs() 
						|| !( 
							bi.getAtomType(1) == LONE_PAIR_TYPE
							|| bi.getAtomType(2) == LONE_PAIR_TYPE 
							)
						 )
				){
				
				float[] pos1 = {bi.getX(1), bi.getY(1), bi.getZ(1) };
				
				byte[] color = DrawableFactory.GetSettingsProvider().getColor(molecule, bi, 1);

				// A single piece spans both atoms when the provider says both ends share a color,
				// or when smooth coloring blends the two colors along the stick.
				if (sp.drawBondOnePiece(bi) ||
					sp.SmoothStickColoring()) {
					byte[] secondaryColor = DrawableFactory.GetSettingsProvider().getColor(molecule, bi, 2);
					float[] pos2 = {bi.getX(2), bi.getY(2), bi.getZ(2) };
					IDrawable bond = DrawableFactory.Get().CreateBond(drawType, bi.getBondType(), pos1, pos2, color, secondaryColor);
					
					if(bond.getDrawType() == DrawType.STATIC){
						// One counter numbers the pieces in both maps, starting at 1, so no key
						// appears in both the static and the dynamic map for this molecule.
						bonds.put(++i, bond);
					}else{
						_dynamicDrawables.put(++i, bond);
					}
				} else {
					float[] pos3 = {bi.getX(2), bi.getY(2), bi.getZ(2)};
					// Midpoint of the two atoms. For example, (0,0,0) and (2,4,6) give (1,2,3).
					// The first half runs from atom 1 to this point in atom 1's color.
					float[] pos2 = {(pos3[0]+pos1[0])/2f, (pos3[1]+pos1[1])/2f, (pos3[2]+pos1[2])/2f};
					IDrawable bond = DrawableFactory.Get().CreateBond(drawType, bi.getBondType(), pos1, pos2, color, color);

					if(bond.getDrawType() == DrawType.STATIC){
						bonds.put(++i, bond);
					}else{
						_dynamicDrawables.put(++i, bond);
					}
					
					// The second half takes atom 2's color and runs from the midpoint to atom 2.
					color = DrawableFactory.GetSettingsProvider().getColor(molecule, bi, 2);
					bond = DrawableFactory.Get().CreateBond(drawType, bi.getBondType(), pos2, pos3, color, color);


					if(bond.getDrawType() == DrawType.STATIC){
						bonds.put(++i, bond);
					}else{
						_dynamicDrawables.put(++i, bond);
					}
					
				}
			}
			// The iterator also advances past skipped bonds, otherwise the loop would never end.
			bi.next();
		}

		// Only static pieces are wrapped here. The collection copies the map, so later changes to
		// bonds are not seen.
		_drawable = new DrawableCollection(bonds);
		
		// Runs after the collection is complete so every static piece gets initialised.
		init();

	}
	
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#cleanup()
	 */
	@Override
	public void cleanup() {
		_drawable.cleanup();
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#select(boolean)
	 */
	@Override
	public void select(boolean select) {
		_drawable.select(select);
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#setColor(byte[])
	 */
	@Override
	public void setColor(byte[] color) {
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#init()
	 */
	@Override
	public void init() {
		_drawable.init();
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#draw()
	 */
	@Override
	public void draw() {
		_drawable.draw();
	}
	
	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#getDrawType()
	 */
	@Override
	public DrawType getDrawType() {
		return _drawable.getDrawType();
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.space.drawing.iface.IDrawable#getVertexCount()
	 */
	@Override
	public int getVertexCount() {
		return _drawable.getVertexCount();
	}
}
