/*
 * Holds one scalar value per grid node in grid[k][j][i] (z, y, x order) and turns those values
 * into colors through its palette. Values are summed into nodes with add. Surface vertices are
 * then colored by reading the value at each vertex position, either directly or as an average, and
 * falling back to the surface's own color when the palette does not hold that value. drawGrid
 * renders every node as a colored point.
 */
package beldetia.marvin.space.grid;

import beldetia.marvin.space.SurfaceComponent;
import beldetia.marvin.space.util.Palette;

import javax.media.opengl.GL2;

public class PropertyGrid extends Grid {

  public Palette pal = new Palette();

  public PropertyGrid() {
  }

  public PropertyGrid(AtomGrid parent) {
    super(parent);
  }

  /**
   * Out-of-range indices are ignored without error, and each value is added to the node rather
   * than replacing it.
   */
  public void add(int i, int j, int k, float value) {
    if (0 <= i && i < sizeX && 0 <= j && j < sizeY && 0 <= k && k < sizeZ)
      grid[k][j][i] += value;
  }

  public float[] getColor(int i, int j, int k) {
    return pal.getColor(grid[k][j][i]);
  }

  public float[] getColor(double x, double y, double z) {
    // Maps a coordinate to the nearest node: with start 0 and step 0.5, x = 1.3 gives 2.6, which
    // rounds to node 2.
    int i = (int)Math.round((x - getStartX()) / stepX);
    int j = (int)Math.round((y - getStartY()) / stepY);
    int k = (int)Math.round((z - getStartZ()) / stepZ);
    return getColor(i, j, k);
  }

  public void setPalette() {
  }

  public void coloringSurface(SurfaceComponent surface) {
    surface.coloring(true);
    for (int i = 0; i < surface.getVertexCount(); i++) {
      float x = surface.getVertexX(i);
      float y = surface.getVertexY(i);
      float z = surface.getVertexZ(i);
      double v = get(x, y, z);
      // Values the palette does not hold keep the surface's base color instead of a palette color.
      if (pal.inside(v))
        surface.putColor(pal.getByteColor(v));
      else
        surface.putColor(surface.getColor3());
    }
  }

  public void coloringSurfaceWithAverage(SurfaceComponent surface) {
    surface.coloring(true);
    for (int i = 0; i < surface.getVertexCount(); i++) {
      float x = surface.getVertexX(i);
      float y = surface.getVertexY(i);
      float z = surface.getVertexZ(i);
      double v = getAverage6(x, y, z);
      if (pal.inside(v))
        surface.putColor(pal.getByteColor(v));
      else
        surface.putColor(surface.getColor3());
    }
  }

  /**
   * Lighting is turned off so each point shows its palette color unshaded, and it is turned back
   * on at the end.
   */
  public void drawGrid(GL2 gl, Palette pal) {
    gl.glDisable(GL2.GL_LIGHTING);
    gl.glPointSize(2.0f);
    gl.glBegin(GL2.GL_POINTS);
    for (int k = 0; k < sizeZ; k++)
      for (int j = sizeY-1; j >= 0; j--)
        for (int i = 0; i < sizeX; i++) {
          gl.glColor3fv(pal.getColor(grid[k][j][i]), 0);
          gl.glVertex3fv(getCoordinates(i, j, k), 0);
        }
    gl.glEnd();
    gl.glEnable(GL2.GL_LIGHTING);
  }

}
