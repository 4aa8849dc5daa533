/*
 * Cached model with id, code and report type; isModelByEB is true only for report type eb, so bgmd
 * or null give false.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;

public class Model extends BaseCache {

    private final String reportType;

    private Model(DynamicObject model) {
        super(model.getLong("id"), model.getString("number"));
        this.reportType = model.getString("reporttype");
    }

    public static Model of(DynamicObject model) {
        return new Model(model);
    }

    /**
     * 是否 EB 模型
     */
    public boolean isModelByEB() {
        return "eb".equals(reportType);
    }
}
