/*
 * Builds a wireframe drawable for a molecule's bonds. It walks the bonds from BondIterator and
 * turns each one into one or more colored line segments, then packs them into direct buffers that
 * DrawableFactory turns into a line drawable wrapped in a per-vertex color buffer. Single bonds go
 * in unshifted. For bond types 2 and 3, each extra line is offset by a shift vector from the
 * settings provider. The offset is either fixed at build time by AddVertex or, when orthogonal
 * bonds are enabled, queued in an inner OrthoWire that recomputes it on every draw against the
 * current view matrix. The OrthoWire is stored in the caller's dynamicDrawables map, and every
 * IDrawable method of Wire except clone forwards to the static line drawable.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;
import beldetia.marvin.space.drawing.iface.ITransform;
import beldetia.struc.MoleculeIterators;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Wire implements IDrawable {
    /**
     * Static line drawable built once in the constructor; Wire's forwarding methods and the
     * OrthoWire's setColor and getVertexCount all use it.
     */
    IDrawable _drawable;
    /**
     * Map shared with the caller; the constructor stores the OrthoWire in it.
     */
    protected HashMap<Integer, IDrawable> _dynamicDrawables;
    
    @Override
    public IDrawable clone() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    // Multiple bonds whose shifted lines are recomputed on each draw, perpendicular to the view direction
    private class OrthoWire implements IDrawable {
        private final float[] _viewVect = {0, 0, 1}; // point towards the screen
        /**
         * Flat per-draw arrays holding six floats (two endpoints) and six color bytes (two RGB
         * triples) for each queued line.
         */
        private float[] _vArr;
        private byte[] _cArr;
        private IDrawable _lines;
        
        @Override
        public IDrawable clone() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        
        /**
         * Record for one shifted line; _e is the unit bond direction from pos1 to pos2, computed
         * once so draw only needs a cross product; only _shift[0] is used as the offset distance.
         */
        private class BondInfo {
            public float[] _pos1, _pos2, _shift, _e;
            public int _bondType;
            public byte[] _color1, _color2;

            public BondInfo(float[] pos1, float[] pos2, float[] shift, int bondType, byte[] color) {
                this(pos1, pos2, shift, bondType, color, color);
            }
            public BondInfo(float[] pos1, float[] pos2, float[] shift, int bondType, byte[] color1, byte[] color2) {
                this._pos1 = pos1;
                this._pos2 = pos2;
                this._shift = shift;
                this._bondType = bondType;
                this._color1 = color1;
                this._color2 = color2;
                this._e = VectorUtil.VSub(pos2, pos1);
                VectorUtil.Normalize(_e);
            }
        }
        private ArrayList<BondInfo> _bondInfos = new ArrayList<>();
        /**
         * Obtained once from the factory; draw reads its view matrix each time, so the offsets
         * follow the current rotation.
         */
        private ITransform _transform = DrawableFactory.Get().CreateTransform();
        
        public OrthoWire() throws DrawableException {
        }
        
        /**
         * Queues one line; no geometry is computed until the next draw.
         */
        public void add(float[] pos1, float[] pos2, float[] shift, int bondType, byte[] c1, byte[] c2) {
            _bondInfos.add(new BondInfo(pos1, pos2, shift, bondType, c1, c2));
        }
        
        @Override
        public void draw() {
            boolean buffersReallocated = false;
            // The arrays are created on the first draw, or when their length is below the number
            // of queued bonds; otherwise the previous arrays are reused and overwritten in place.
            if(_vArr == null || _cArr == null || _vArr.length < _bondInfos.size()) {
                _vArr = new float[_bondInfos.size()*3*2];
                _cArr = new byte[_bondInfos.size()*3*2];
                buffersReallocated = true;
            }
            int i = 0, j = 0;
            float[] vm = _transform.getViewMatrix();
            // The screen-pointing vector is transformed by the current view matrix, and crossing
            // it with the bond gives a direction perpendicular to both the bond and that vector.
            float[] transformedViewVect = VectorUtil.MatMul(vm, _viewVect);
            for(BondInfo bi : _bondInfos) {
                float[] shiftDir = VectorUtil.Cross(bi._e, transformedViewVect);
                // viewVect may be parallel to bond, then the cross product is zero
                if(VectorUtil.Len(shiftDir) == 0) {
                    // Fallback direction is a cyclic permutation of the bond direction, used
                    // unnormalized; e.g. e=(0,0,1) gives (0,1,0).
                    shiftDir[0] = bi._e[1];
                    shiftDir[1] = bi._e[2];
                    shiftDir[2] = bi._e[0];
                }
                else {
                    VectorUtil.Normalize(shiftDir);
                }
                
                // Both endpoints move by the same offset, shiftDir * shift[0], so the copy stays
                // parallel to the bond; e.g. pos1=(0,0,0), shiftDir=(0,1,0), shift[0]=0.2 gives
                // (0,0.2,0).
                _vArr[i++] = bi._pos1[0] + shiftDir[0] * bi._shift[0];
                _vArr[i++] = bi._pos1[1] + shiftDir[1] * bi._shift[0];
                _vArr[i++] = bi._pos1[2] + shiftDir[2] * bi._shift[0];
                _vArr[i++] = bi._pos2[0] + shiftDir[0] * bi._shift[0];
                _vArr[i++] = bi._pos2[1] + shiftDir[1] * bi._shift[0];
                _vArr[i++] = bi._pos2[2] + shiftDir[2] * bi._shift[0];
                // Colors are written only on a draw that allocated the arrays; later draws keep
                // the bytes written then.
                if(buffersReallocated) {
                    _cArr[j++] = bi._color1[0];
                    _cArr[j++] = bi._color1[1];
                    _cArr[j++] = bi._color1[2];
                    _cArr[j++] = bi._color2[0];
                    _cArr[j++] = bi._color2[1];
                    _cArr[j++] = bi._color2[2];
                }
            }
            
            // A new line drawable and color buffer are created on every draw, in the OrthoWire's
            // own field, so Wire's static lines stay.
            try {
                // If the factory throws, the exception is logged and _lines keeps whatever it held
                // before.
                _lines = DrawableFactory.Get().CreateLines(_vArr);
            }
            catch (DrawableException ex) {
                Logger.getLogger(Wire.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The flat color is set before the color buffer wraps the lines, in the same order the
            // constructor uses.
            _lines.setColor(new byte[]{127, 0, 127});
            try {
                // The wrapper replaces the bare lines in _lines, so the draw below and cleanup act
                // on the wrapper.
                _lines = DrawableFactory.Get().CreateColorBuffer(_lines, _cArr);
            }
            catch (DrawableException ex) {
                Logger.getLogger(Wire.class.getName()).log(Level.SEVERE, null, ex);
            }
            _lines.draw();
        }

        @Override
        public void init() { }

        @Override
        public void cleanup() { 
            // Guarded because _lines stays null until the first draw.
            if (_lines != null) _lines.cleanup();
        }

        @Override
        public DrawType getDrawType() {
            // Reports DYNAMIC, whereas Wire reports the type of its static line drawable.
            return DrawType.DYNAMIC;
        }

        @Override
        public void setColor(byte[] color) {
            // Color changes go to the enclosing Wire's static lines, not to _lines.
            Wire.this._drawable.setColor(color);
        }

        @Override
        public void select(boolean select) {
            
        }

        @Override
        public int getVertexCount() {
            // The count comes from the enclosing Wire's static lines, so it does not include the
            // lines queued here.
            return Wire.this._drawable.getVertexCount();
        }
    }
    
    /**
     * drawType selects the shift settings for each line, and atomDrawTypes goes with the molecule
     * to BondIterator; throws DrawableException if the OrthoWire or a factory drawable cannot be
     * created.
     */
    public Wire(HashMap<Integer, IDrawable> dynamicDrawables, int drawType, int[] atomDrawTypes, MoleculeIterators.MoleculeInterface molecule) throws DrawableException {
        _dynamicDrawables = dynamicDrawables;
        // Growable lists, because the segment count depends on the bond types; they are copied
        // into direct buffers after the loop.
        ArrayList<Float> vArr = new ArrayList<>();
        ArrayList<Byte> cArr = new ArrayList<>();
        OrthoWire orthoWire = new OrthoWire();
        
        for(BondIterator.BondData bd : new BondIterator(molecule, atomDrawTypes)) {
            // Type 2 goes straight to the two shifted lines below. Type 3 first adds a third line
            // using shift slot 3, then reaches the same two. Any other type adds one unshifted
            // line and continues, so a triple bond yields three segments (six vertices).
            switch(bd._bondType) {
                case 2:
                    break;
                case 3:
                    // The first argument of GetBondShifting is the slot of the parallel line; 1
                    // and 2 are used below for every multiple bond.
                    float[] shift3 = DrawableFactory.GetSettingsProvider().GetBondShifting(3, bd._bondType, drawType);
                    if(DrawableFactory.GetSettingsProvider().OrthogonalBonds()) {
                        orthoWire.add(bd._pos1, bd._pos2, shift3, drawType, bd._color1, bd._color2);
                    }
                    else {
                        AddVertex(vArr, bd._pos1, bd._pos2, shift3);
                        AddColor(cArr, bd._color1);
                        AddColor(cArr, bd._color2);
                    }
                    break;
                default:
                    // Unshifted segment on the bond axis, with one color per endpoint.
                    vArr.add(bd._pos1[0]);
                    vArr.add(bd._pos1[1]);
                    vArr.add(bd._pos1[2]);
                    vArr.add(bd._pos2[0]);
                    vArr.add(bd._pos2[1]);
                    vArr.add(bd._pos2[2]);
                    AddColor(cArr, bd._color1);
                    AddColor(cArr, bd._color2);
                    continue;
            }
            
            // First and second shifted copies, added for both bond types 2 and 3.
            float[] shift = DrawableFactory.GetSettingsProvider().GetBondShifting(1, bd._bondType, drawType);
            if(DrawableFactory.GetSettingsProvider().OrthogonalBonds()) {
                orthoWire.add(bd._pos1, bd._pos2, shift, drawType, bd._color1, bd._color2);
            }
            else {
                AddVertex(vArr, bd._pos1, bd._pos2, shift);
                AddColor(cArr, bd._color1);
                AddColor(cArr, bd._color2);
            }

            shift = DrawableFactory.GetSettingsProvider().GetBondShifting(2, bd._bondType, drawType);
            if(DrawableFactory.GetSettingsProvider().OrthogonalBonds()) {
                orthoWire.add(bd._pos1, bd._pos2, shift, drawType, bd._color1, bd._color2);
            }
            else {
                AddVertex(vArr, bd._pos1, bd._pos2, shift);
                AddColor(cArr, bd._color1);
                AddColor(cArr, bd._color2);
            }
        }
        
        // colorBuffer is sized from the vertex list because every segment adds six floats and six
        // color bytes, so both counts match.
        FloatBuffer vertexBuffer = Buffers.newDirectFloatBuffer(vArr.size());
        vertexBuffer.rewind();
        ByteBuffer colorBuffer = Buffers.newDirectByteBuffer(vArr.size());
        colorBuffer.rewind();
        for(Float f : vArr) {
            vertexBuffer.put(f);
        }
        for(Byte b : cArr) {
            colorBuffer.put(b);
        }
        
        // A line drawable is given a flat color and then wrapped by a per-vertex color buffer,
        // which replaces it in _drawable.
        _drawable = DrawableFactory.Get().CreateLines(vertexBuffer);
        _drawable.setColor(new byte[]{127, 0, 127});
        _drawable = DrawableFactory.Get().CreateColorBuffer(_drawable, colorBuffer);
        // Every Wire puts its OrthoWire under key 0 and replaces an earlier one in the same map.
        dynamicDrawables.put(0, orthoWire);
    }
    
    /**
     * Appends the RGB bytes of c; only the first three entries are read.
     */
    private void AddColor(ArrayList<Byte> cArr, byte[] c) {
        cArr.add(c[0]);
        cArr.add(c[1]);
        cArr.add(c[2]);
    }
    
    /**
     * Shifts the segment pos1-pos2 sideways by the shift vector's length, in the plane of the bond
     * and the shift vector, and perpendicular to the bond; by shift[0] when the two are parallel.
     */
    private void AddVertex(ArrayList<Float> fArr, float[] pos1, float[] pos2, float[] shift) {
        // e is the unit bond direction and eShift the unit shift direction; axis is the normal of
        // the plane they span and has zero length when they are parallel.
        float[] e = VectorUtil.VSub(pos2, pos1);
        float[] eShift = VectorUtil.Normalized(shift);
        VectorUtil.Normalize(e);
        float[] axis = VectorUtil.Cross(e, eShift);
        
        // Used when axis is a usable, nonzero vector, i.e. the shift is not parallel to the bond.
        if(!Float.isNaN(axis[0]) && VectorUtil.Distance(new float[]{0,0,0}, axis) != 0) {
            VectorUtil.Normalize(axis);
            // eShift2 is the shift direction perpendicular to the bond, negated, so the offset
            // takes the shift's length with a minus sign.
            float[] eShift2 = VectorUtil.Cross(e, axis);
            // Example: e=(1,0,0), shift=(0,0.2,0) gives axis=(0,0,1), eShift2=(0,-1,0), l=-0.2, so
            // both endpoints move by (0,0.2,0).
            float l = -VectorUtil.Len(shift);
            fArr.add(pos1[0] + eShift2[0] * l);
            fArr.add(pos1[1] + eShift2[1] * l);
            fArr.add(pos1[2] + eShift2[2] * l);
            fArr.add(pos2[0] + eShift2[0] * l);
            fArr.add(pos2[1] + eShift2[1] * l);
            fArr.add(pos2[2] + eShift2[2] * l);
        }
        else {
            // In the parallel case, e × (cyclic permutation of e) is used unnormalized; e.g.
            // e=(1,0,0) and shift=(0.3,0,0) give axis=(0,0,1), eShift2=(0,-1,0) and an offset of
            // (0,-0.3,0).
            axis[0] = e[1];
            axis[1] = e[2];
            axis[2] = e[0];
            float[] eShift2 = VectorUtil.Cross(e, axis);
            fArr.add(pos1[0] + eShift2[0] * shift[0]);
            fArr.add(pos1[1] + eShift2[1] * shift[0]);
            fArr.add(pos1[2] + eShift2[2] * shift[0]);
            fArr.add(pos2[0] + eShift2[0] * shift[0]);
            fArr.add(pos2[1] + eShift2[1] * shift[0]);
            fArr.add(pos2[2] + eShift2[2] * shift[0]);
        }
    }
    
    @Override
    public void cleanup() {
        // Releases only the static lines; the OrthoWire in the map has its own cleanup.
        _drawable.cleanup();
    }

    @Override
    public void select(boolean select) {
        _drawable.select(select);
    }

    @Override
    public void setColor(byte[] color) {
        _drawable.setColor(color);
    }

    @Override
    public void init() {
        _drawable.init();
    }

    @Override
    public void draw() {
        // Draws only the static lines; the orthogonal shifted lines are drawn through the
        // dynamicDrawables entry.
        _drawable.draw();
    }

    @Override
    public DrawType getDrawType() {
        return _drawable.getDrawType();
    }

    @Override
    public int getVertexCount() {
        return _drawable.getVertexCount();
    }
}
