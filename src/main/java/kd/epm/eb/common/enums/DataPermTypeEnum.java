package kd.epm.eb.common.enums;

/**
 * 成员数据权限类型
 */
public enum DataPermTypeEnum {
    // 新增
    NEW,
    // 编辑
    EDIT
}
