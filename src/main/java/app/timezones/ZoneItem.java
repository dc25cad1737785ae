/*
 * Holds one time zone id and whether it is selected. The picker and the clock list both use this
 * mutable, Serializable value object.
 */
package app.timezones;

import java.io.Serializable;

public class ZoneItem implements Serializable {

    private String zoneId;
    private boolean selected;

    public String getZoneId() {
        return zoneId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
