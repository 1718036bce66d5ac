/*
 * Measures and draws the angle formed by three selected items, whose coordinates come from the
 * MeasurementMonitor base. measurement caches its result, using -1 as "not computed". draw renders
 * the two legs and an arc at the middle item twice: first wide and black, then narrower in the
 * monitor colour, so the coloured lines show a dark outline.
 */
package beldetia.marvin.space.monitor;

import beldetia.common.util.GeomCalc;
import beldetia.marvin.space.Colors;

import javax.media.opengl.GL2;

public class AngleMonitor extends MeasurementMonitor {

	private static final int ITEM_COUNT = 3;

	public AngleMonitor() {
		unit = "\u00b0";
	}

	public double measurement() {
		if(measurement != -1) {
			return measurement;
		}
		measurement = GeomCalc.angle(selectedItemCoordinates[0], selectedItemCoordinates[1],
			selectedItemCoordinates[2]);
		return measurement;
	}

	public int maximumItemCount() {
		return ITEM_COUNT;
	}

  /**
   * Reports the middle item, the vertex of the angle. It only does so once all three items are
   * selected; otherwise c is left untouched.
   */
  public void getCoordinates(float[] c) {
    if(isFull()) {
      selectedItems[1].getCoordinates(c);
    }
  }

	public void draw() {
		if (!visible || hasInvisibleItem()) {
			return;
		}
		// Lighting is off so glColor applies directly to the lines. It is turned back on at the
		// end of draw.
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_BLEND);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glLineStipple(1, (short)0xF0F0);
		gl.glLineWidth(4);
		gl.glColor3bv(Colors.black, 0);
		gl.glBegin(GL2.GL_LINE_STRIP);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[0]), 0);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[1]), 0);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[2]), 0);
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		// Stipple is disabled before each arc, so the arcs are drawn solid while the legs are
		// dashed.
		drawArc(selectedItemCoordinates[0], selectedItemCoordinates[1],
			selectedItemCoordinates[2]);
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glLineWidth(2);
		gl.glColor3bv(getMonitorColor(), 0);
		gl.glBegin(GL2.GL_LINE_STRIP);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[0]), 0);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[1]), 0);
		gl.glVertex3fv(GeomCalc.getVector(selectedItemCoordinates[2]), 0);
		gl.glEnd();
		gl.glDisable(GL2.GL_LINE_STIPPLE);
		drawArc(selectedItemCoordinates[0], selectedItemCoordinates[1],
			selectedItemCoordinates[2]);
		gl.glDisable(GL2.GL_BLEND);
		gl.glEnable(GL2.GL_LIGHTING);
	}
	
	/**
	 * Builds an orthonormal pair in the plane of the angle: vecA along the first leg and vecC
	 * perpendicular to it. It then emits cos(t)·vecA + sin(t)·vecC for t from 0 to the angle. The
	 * points are unit-radius offsets, translated to point2. For 90°, vertex 10 of 21 lies at 45°,
	 * giving 0.707·vecA + 0.707·vecC. Each GeomCalc vector handle created here is freed before
	 * returning.
	 */
	private void drawArc(int point1, int point2, int point3) {
		int vecA = GeomCalc.sub(point1, point2);
		int vecB = GeomCalc.sub(point3, point2);
		GeomCalc.normalize(vecA);
		GeomCalc.normalize(vecB);
		int normal = GeomCalc.cross(vecA, vecB);
		GeomCalc.normalize(normal);
		int vecC = GeomCalc.cross(normal, vecA);
		GeomCalc.normalize(vecC);
		gl.glPushMatrix();
		gl.glTranslated(GeomCalc.getX(point2), GeomCalc.getY(point2), 
			GeomCalc.getZ(point2));
		int result = GeomCalc.newVector();
		int arcSegments = 20;
		double angle = GeomCalc.angleRadian(vecA, vecB);
	
		gl.glBegin(GL2.GL_LINE_STRIP);
		for(int i=0; i<arcSegments+1; i++) {
			double anglei = angle * i / arcSegments;
			GeomCalc.setVector(result, 0, 0, 0);
			int scaledA = GeomCalc.mult(vecA, (float)Math.cos(anglei));
			GeomCalc.increase(result, scaledA);
			int scaledB = GeomCalc.mult(vecC, (float)Math.sin(anglei));
			GeomCalc.increase(result, scaledB);
			GeomCalc.deleteVector(scaledA);
			GeomCalc.deleteVector(scaledB);
			// Angles over 90° draw the arc at radius 0.7 instead of 1.
			if(angle > Math.PI/2) {
				GeomCalc.scale(result, 0.7f);
			}
			gl.glVertex3fv(GeomCalc.getVector(result), 0);
		}
		gl.glEnd();
		gl.glPopMatrix();
		GeomCalc.deleteVector(vecA);
		GeomCalc.deleteVector(vecB);
		GeomCalc.deleteVector(normal);
		GeomCalc.deleteVector(vecC);
		GeomCalc.deleteVector(result);
	}
}
