/*
 * Reads a model's begin date from the cached epm_model record.
 */
package kd.epm.eb.model.utils;

import java.util.Date;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityVersioningUtil {

    /**
     * 模型开始日期
     */
    public static Date getModelBeginDate(Long modelId) {
        // Loads the model record from the cache by id and returns its begindate field.
        return BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model").getDate("begindate");
    }
}
