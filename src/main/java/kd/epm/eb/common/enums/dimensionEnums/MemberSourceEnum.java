/*
 * Member origin kinds; getIndex gives the integer the tests store in a member's membersource
 * field.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * 成员来源
 */
public enum MemberSourceEnum {

    // 预置
    PRESET(1),
    // api 新增
    API_ADD(2),
    // 分析视图
    ANALYZE_VIEW(3);

    private final int index;

    MemberSourceEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
