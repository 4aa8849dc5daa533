/*
 * Organization member for the API: a Member that also carries a list of custom property values.
 */
package kd.epm.eb.cube.api.basedata.entity.member;

import java.util.List;

import kd.epm.eb.cube.api.basedata.entity.Member;
import kd.epm.eb.cube.api.basedata.entity.PropertyValue;

/**
 * api 组织成员
 */
public class Entity extends Member {

    /**
     * Null until set. The list is stored and returned as given.
     */
    private List<PropertyValue> propertyValues;

    public List<PropertyValue> getPropertyValues() {
        return propertyValues;
    }

    public void setPropertyValues(List<PropertyValue> propertyValues) {
        this.propertyValues = propertyValues;
    }
}
