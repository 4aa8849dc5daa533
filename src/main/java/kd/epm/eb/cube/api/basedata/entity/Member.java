/*
 * Exposes the inherited parent-number and sequence fields under the API's own accessor names,
 * forwarding each call to the parent class's accessors.
 */
package kd.epm.eb.cube.api.basedata.entity;

import kd.epm.eb.cube.dimension.ImportAndExport.MemberEntity;

/**
 * api 成员，上级编码与同级次序沿用 api 的命名
 */
public class Member extends MemberEntity {

    public String getParentNumber() {
        return getParentnumber();
    }

    public void setParentNumber(String parentNumber) {
        setParentnumber(parentNumber);
    }

    /**
     * desq reads the inherited dseq value.
     */
    public int getDesq() {
        return getDseq();
    }

    public void setDesq(int desq) {
        setDseq(desq);
    }
}
