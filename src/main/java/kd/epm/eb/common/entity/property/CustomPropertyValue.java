/*
 * Immutable value of a custom property: its id, its code and the property object it belongs to,
 * through which callers reach the property's code and name.
 */
package kd.epm.eb.common.entity.property;

/**
 * 自定义属性值
 */
public class CustomPropertyValue {

    private final Long id;

    private final String number;

    private final CustomProperty prop;

    public CustomPropertyValue(Long id, String number, CustomProperty prop) {
        this.id = id;
        this.number = number;
        this.prop = prop;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public CustomProperty getProp() {
        return prop;
    }
}
