/*
 * System dimensions whose code is simply the constant name.
 */
package kd.epm.eb.common.enums;

/**
 * 系统维度
 */
public enum SysDimensionEnum {

    Entity,
    Account,
    ChangeType,
    InternalCompany;

    public String getNumber() {
        return name();
    }
}
