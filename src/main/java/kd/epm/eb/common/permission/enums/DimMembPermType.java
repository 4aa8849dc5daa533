package kd.epm.eb.common.permission.enums;

/**
 * 维度成员权限类型
 */
public enum DimMembPermType {
    // 管理
    MANAGER
}
