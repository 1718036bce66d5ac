/*
 * Refers to one atomic element of a GraphicComponent, given by type and index, optionally inside
 * one of the component's numbered parts. Coordinates and description come from values stored
 * locally when set, and otherwise from the owning component, which also decides visibility.
 * Identity in equals and hashCode rests only on component, part id, type and index. So stored
 * coordinates, description and color never change whether two elements match or which hash bucket
 * they land in.
 */
package beldetia.marvin.space;

import java.awt.Color;

public class ComponentElement {

    private GraphicComponent component;
    /**
     * -1 means the element is not in a component part; isComponentPart treats any value of 0 or
     * more as a part.
     */
    int componentPartId = -1;

    int atomicElementType;
    int atomicElementIndex;

    String description = null;
    float[] coordinates = null;

    Color color = null;

    public ComponentElement(GraphicComponent component, int atomicElementType, int atomicElementIndex) {
        this.component = component;
        this.atomicElementType = atomicElementType;
        this.atomicElementIndex = atomicElementIndex;
    }

    /**
     * The Integer is unboxed, so a null index throws NullPointerException here.
     */
    public ComponentElement(GraphicComponent component, int atomicElementType, Integer atomicElementIndexObject) {
        this.component = component;
        this.atomicElementType = atomicElementType;
        this.atomicElementIndex = atomicElementIndexObject.intValue();
    }

    public ComponentElement(GraphicComponent component, int componentPartId, int atomicElementType, int atomicElementIndex) {
        this.component = component;
        this.componentPartId = componentPartId;
        this.atomicElementType = atomicElementType;
        this.atomicElementIndex = atomicElementIndex;
    }

    public ComponentElement(GraphicComponent component, int componentPartId, int atomicElementType, Integer atomicElementIndexObject) {
        this.component = component;
        this.componentPartId = componentPartId;
        this.atomicElementType = atomicElementType;
        this.atomicElementIndex = atomicElementIndexObject.intValue();
    }

    /**
     * Copies only the identifying fields; stored coordinates, description and color start out
     * empty in the copy.
     */
    public ComponentElement(ComponentElement element) {
        this.component = element.component;
        this.componentPartId = element.componentPartId;
        this.atomicElementType = element.atomicElementType;
        this.atomicElementIndex = element.atomicElementIndex;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals a plain
        // ComponentElement.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ComponentElement other = (ComponentElement) obj;
        // Components match when they are the same reference, or else when equals on this side says
        // so; two null components also match.
        if (this.component != other.component && (this.component == null || !this.component.equals(other.component))) {
            return false;
        }
        if (this.componentPartId != other.componentPartId) {
            return false;
        }
        if (this.atomicElementType != other.atomicElementType) {
            return false;
        }
        if (this.atomicElementIndex != other.atomicElementIndex) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + (this.component != null ? this.component.hashCode() : 0);
        hash = 47 * hash + this.componentPartId;
        hash = 47 * hash + this.atomicElementType;
        hash = 47 * hash + this.atomicElementIndex;
        return hash;
    }

    public boolean isComponentPart() {
        return componentPartId >= 0;
    }

    public int getComponentPartId() {
        return componentPartId;
    }

    public int getElementType() {
        return atomicElementType;
    }

    public int getElementIndex() {
        return atomicElementIndex;
    }


    /**
     * c must hold at least three floats; locally stored coordinates take precedence over the
     * component's.
     */
    public void getCoordinates(float c[]) {
        if (coordinates != null) {
            c[0] = coordinates[0];
            c[1] = coordinates[1];
            c[2] = coordinates[2];
            return;
        }
        component.getCoordinates(this, c);
    }

    /**
     * Values are copied into an array owned by this element, so later writes to c do not affect
     * it.
     */
    public void setCoordinates(float c[]) {
        if (coordinates == null) {
            coordinates = new float[3];
        }
        coordinates[0] = c[0];
        coordinates[1] = c[1];
        coordinates[2] = c[2];
    }

    public String getDescription() {
        if (description != null) {
            return description;
        }
        return component.getDescription(this);
    }

    public void setDescription(String d) {
        description = d;
    }

    public boolean isVisible() {
        return component.isVisible(this);
    }

    public GraphicComponent getComponent() {
        return component;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        color = c;
    }

    public String toString() {
        return "GraphicComponent index: "+component.getId().getComponentIndex()+" componentPartId: "+componentPartId+" atomicElementType: "+atomicElementType+" atomicElementIndex: "+atomicElementIndex;
    }
}
