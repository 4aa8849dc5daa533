/*
 * Immutable custom property with id, code and display name; property caches hold it, and each
 * property value points back to it.
 */
package kd.epm.eb.common.entity.property;

/**
 * 自定义属性
 */
public class CustomProperty {

    private final Long id;

    private final String number;

    private final String name;

    public CustomProperty(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
