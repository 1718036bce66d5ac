/*
 * Identifies a cell by its index, or a component within a cell by both indices; a component index
 * of -1 means the id names the cell itself.
 */
package beldetia.marvin.space;

public class CellOrComponentId {
    private int cellIndex;

    //-1 if the objectclass is the cell
    private int componentIndex;

    public CellOrComponentId (int cellIndex) {
        this.cellIndex = cellIndex;
        this.componentIndex = -1;
    }

    public CellOrComponentId (int cellIndex, int componentIndex) {
        this.cellIndex = cellIndex;
        this.componentIndex = componentIndex;
    }

    /**
     * Any index other than -1, negatives included, counts as a component, and
     * setComponentIndex(-1) turns a component id into a cell id.
     */
    public boolean isCell() {
        return (componentIndex == -1);
    }

    public boolean isComponent() {
        return !isCell();
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public int getComponentIndex() {
        return componentIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public void setComponentIndex(int componentIndex) {
        this.componentIndex = componentIndex;
    }

    public String toString() {
        return "CellOrComponentId: "+cellIndex+", "+componentIndex;
    }
}
