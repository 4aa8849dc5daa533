/*
 * Holds one custom property value, its id and number, together with the Property it belongs to.
 */
package kd.epm.eb.cube.api.basedata.entity;

/**
 * api 自定义属性值
 */
public class PropertyValue {

    private Long id;

    private String number;

    /**
     * Links the value back to its property definition. It is null until setProperty is called.
     */
    private Property property;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }
}
