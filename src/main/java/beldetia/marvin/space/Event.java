/*
 * Carries a named event with a string value, optionally with the AWT event or component that
 * produced it. Its range tells whether it applies to the scene, a cell or a component.
 */
package beldetia.marvin.space;

public class Event {
    private String eventIdentifier;
    private String eventValue;
    
    //Range
    //1  -  Scene Level
    //2  -  Cell level
    //3  -  Component level
    private int range = 1;
    
    private java.awt.AWTEvent event = null;
    private Object component = null;


    public Event(String evtID, String evtValue) {
        eventIdentifier = evtID;
        eventValue = evtValue;
    }

    public Event(String evtID, String evtValue, int range) {
        eventIdentifier = evtID;
        eventValue = evtValue;
        this.range = range;
    }
    /**
     * Range stays at the scene default here, as it does for the two-string constructor.
     */
    public Event(java.awt.AWTEvent event, String evtID, String evtValue) {
        this.event = event;
        eventIdentifier = evtID;
        eventValue = evtValue;
    }

    /**
     * A component source always sets the component range, 3.
     */
    public Event(Object component, String evtID, String evtValue) {
        this.component = component;
        eventIdentifier = evtID;
        eventValue = evtValue;
        range = 3;
    }

    public java.awt.AWTEvent getEvent() { return event; }
    public Object getComponent() { return component; }
    public String getEventID() { return eventIdentifier; }
    public String getEventValue() { return eventValue; }
    public int getEventRange() { return range; }
    
    /**
     * Any range other than 1, 2 or 3 is reported as Unknown.
     */
    public String getRangeAsString() {
        if (range == 1)
            return "Scene";
        else if (range == 2)
            return "Cell";
        else if (range == 3)
            return "Component";
        else 
            return "Unknown";
    
    }

}
