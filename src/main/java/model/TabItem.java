package model;

/**
 * One tab of a dashboard's tab strip: its name, code and type ("LIST" or a category type).
 */
public class TabItem {
    private String name = "";
    private String code = "";
    private String type = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
