/*
 * Holds a custom property's id and number for the API. Both stay null until set.
 */
package kd.epm.eb.cube.api.basedata.entity;

/**
 * api 自定义属性
 */
public class Property {

    private Long id;

    private String number;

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
}
