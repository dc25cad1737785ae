/*
 * Mutable bean for one selectable topic: its display name, the code used as its preference key by
 * the fragment, and whether it is selected.
 */
package app.topics;

public class Topic {
    private String name;

    private String code;

    private boolean selected;



    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
