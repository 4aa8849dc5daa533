/*
 * Loads the epm_model row by id through the platform's cached lookup and compares its reporttype;
 * a missing model counts as not new.
 */
package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class NewEbAppUtil {

    /**
     * 是否新 EB 模型
     */
    public static boolean isNewEbModel(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model");
        return model != null && "neweb".equals(model.getString("reporttype"));
    }
}
