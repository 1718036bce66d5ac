/*
 * Walks a molecule's bonds and yields one BondData per drawn piece. It skips bonds touching hidden
 * atoms, and hydrogens or lone pairs when those are turned off. A bond stays in one piece when the
 * settings draw it that way or use smooth stick coloring; otherwise it is split at its midpoint
 * and the second half is cached and yielded next. hasNext does all the work, so hasNext and next
 * must alternate strictly. Because iterator returns this, it can be walked only once.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.ISettingsProvider;
import beldetia.struc.MoleculeIterators;

import java.util.Iterator;

public class BondIterator implements Iterable<BondIterator.BondData>, Iterator<BondIterator.BondData> {

    static final int HIDDEN = -1;
    static final int FADED = -2;
    static final int LONE_PAIR_TYPE = 130;
    
    public class BondData {
        public float[] _pos1;
        public float[] _pos2;
        public int _bondType;
        public byte[] _color1;
        public byte[] _color2;
    }
    

    int[] _atomDrawTypes;
    MoleculeIterators.MoleculeInterface _molecule;
    MoleculeIterators.BondIteratorInterface _bi;
    ISettingsProvider _sp;
    BondData _next;
    BondData _secondHalf;
    
    
    public BondIterator(MoleculeIterators.MoleculeInterface molecule, int[] atomDrawTypes) {

        _molecule = molecule;
        _atomDrawTypes = atomDrawTypes;

        _sp = DrawableFactory.GetSettingsProvider();

        _bi = molecule.getBondIterator(_sp.GetDrawHydrogens());
        _bi.reset();
    }

    public Iterator<BondData> iterator() {
        return this;
    }
    
    public boolean hasNext() {
        
        // A pending second half is reported without advancing the bond iterator. The flag is
        // cleared because next has already moved that half into _next.
        if(_secondHalf != null) {
            _secondHalf = null;
            return true;
        }

        
        while (_bi.hasNext()) {
            if (!(_atomDrawTypes[_bi.getAtomIndex(1)] == HIDDEN
                || _atomDrawTypes[_bi.getAtomIndex(2)] == HIDDEN
                || (!_sp.GetDrawHydrogens() && (_bi.getAtomType(1)
                == 1 || _bi.getAtomType(2) == 1))
                || (!_sp.GetDrawLonePairs() && (_bi.getAtomType(1)
                == LONE_PAIR_TYPE || _bi.getAtomType(2) == LONE_PAIR_TYPE)))) {

                
                _next = new BondData();
                
                _next._pos1 = new float[]{_bi.getX(1), _bi.getY(1), _bi.getZ(1)};
              
                _next._color1 = DrawableFactory.GetSettingsProvider().getColor(_molecule, _bi, 1);
            
                // With smooth coloring the far end gets atom 2's color; otherwise both ends get
                // atom 1's color.
                _next._color2 = DrawableFactory.GetSettingsProvider().getColor(_molecule, _bi, (_sp.SmoothStickColoring()) ? 2 : 1);
               
                _next._bondType = _bi.getBondType();
                
                
                if(_sp.drawBondOnePiece(_bi) || _sp.SmoothStickColoring()) {
                   _next._pos2 = new float[] {_bi.getX(2), _bi.getY(2), _bi.getZ(2)};
                }
                else {
                    // split the bond at its midpoint into two halves
                    _secondHalf = new BondData();
                    _secondHalf._bondType = _next._bondType;
                    _secondHalf._pos2 = new float[] {
                        _bi.getX(2), 
                        _bi.getY(2),
                        _bi.getZ(2)
                    };
                    
                    // Both halves share one midpoint array; e.g. ends (0,0,0) and (2,4,0) meet at
                    // (1,2,0).
                    _next._pos2 = _secondHalf._pos1 = new float[] {
                        (_secondHalf._pos2[0] + _next._pos1[0]) /2f, 
                        (_secondHalf._pos2[1] + _next._pos1[1]) /2f, 
                        (_secondHalf._pos2[2] + _next._pos1[2]) /2f
                    };
                    
                    
                    _secondHalf._color1 = DrawableFactory.GetSettingsProvider().getColor(_molecule, _bi, 2);
                    _secondHalf._color2 = DrawableFactory.GetSettingsProvider().getColor(_molecule, _bi, 2);
                
                }

                // The bond iterator moves past this bond now, so calling hasNext twice before next
                // loses a piece.
                _bi.next();
                return true;
            }
            
            _bi.next();
        }
        
        return false;
    }

    public BondData next() {
        
        BondData res = _next;
        // When a split is pending, _next is switched to the second half so that the next hasNext
        // and next pair returns it.
        if(_secondHalf != null) {
           _next = _secondHalf;
        }
        
        return res;
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
