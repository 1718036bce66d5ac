/*
 * Groups drawables under integer keys and forwards each IDrawable call to every member, adding up
 * their vertex counts. The reported draw type is STATIC whatever the members report.
 */
package beldetia.marvin.space.drawing;

import beldetia.marvin.space.drawing.iface.IDrawable;

import java.util.HashMap;

/**
 * 
 * 
 * Class storing IDrawables. This is a special IDrawable it can
 * contain a collection of IDrawables.
 *
 */
public class DrawableCollection implements IDrawable {
	protected HashMap<Integer, IDrawable> _drawables;
	
	public DrawableCollection(
			HashMap<Integer, IDrawable> drawables
			){
		// Copies the map, so later puts into the caller's map do not reach this collection, while
		// the drawables themselves are shared. Members are visited in HashMap order, which is not
		// fixed.
		_drawables = new HashMap<Integer, IDrawable>(drawables);
	}
		
	@Override
	public void draw() {
		for(IDrawable d : _drawables.values()){
			d.draw();
		}
	}
	
	@Override
	public void init() {
		for(IDrawable d : _drawables.values()){
			d.init();
		}
	}
	
	@Override
	public void select(boolean select) {	
		for(IDrawable d : _drawables.values()){
			d.select(select);
		}
	}
	
	/**
	 * A key with no drawable is ignored.
	 */
	public void select(int i, boolean select) {
		IDrawable drawable = _drawables.get(i);
		if(null == drawable){
			return;
		}
		drawable.select(select);
	}
	
	public Iterable<IDrawable> getIterable(){
		return _drawables.values();
	}
	
	@Override
	public void setColor(byte[] color) {
		for(IDrawable d : _drawables.values()){
			d.setColor(color);
		}
	}
	
	
	@Override
	public DrawType getDrawType() {
		return DrawType.STATIC;
	}

	@Override
	public int getVertexCount() {
		int sum = 0;
		for(IDrawable d : _drawables.values()){
			sum += d.getVertexCount();
		}
		return sum;
	}
	
	@Override
	public void cleanup() {
		for(IDrawable d : _drawables.values()){
			d.cleanup();
		}
	}
}
