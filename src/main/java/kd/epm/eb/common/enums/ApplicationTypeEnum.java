/*
 * Application types with their string codes, eb and bgmd, which are compared against app ids.
 */
package kd.epm.eb.common.enums;

/**
 * 应用类型
 */
public enum ApplicationTypeEnum {

    EB("eb"),
    BGMD("bgmd");

    private final String appnum;

    ApplicationTypeEnum(String appnum) {
        this.appnum = appnum;
    }

    public String getAppnum() {
        return appnum;
    }
}
