/*
 * Static checks shared by the API. CommonParamVerify rejects an empty model number and then
 * resolves the model through getModelId, which throws a KDBizException when no epm_model record
 * has that number. checkFunctionPermmission looks for a perm_userfunc row matching the current
 * user, entity and permission item, and throws when there is none.
 */
package kd.epm.eb.cube.api.basedata.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;

/**
 * api 公共校验
 */
public class BaseDataCommonServiceHelper {

    /**
     * 校验模型编码：不能为空，且模型须存在
     */
    public static void CommonParamVerify(String modelNumber, boolean isBgmd) {
        if (StringUtils.isEmpty(modelNumber)) {
            throw new KDBizException(ResManager.loadKDString("模型编码不能为空。", "BaseDataCommonServiceHelper_0", "epm-eb-cube"));
        }
        // The returned id is discarded. This call is made only so that it throws when the model
        // does not exist.
        getModelId(modelNumber, isBgmd);
    }

    public static Long getModelId(String modelNumber, boolean isBgmd) {
        // Looks up the model by its number and reads only the id field.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id", new QFBuilder("number", "=", modelNumber).toArray());
        if (model == null) {
            throw new KDBizException(ResManager.loadResFormat("模型%1不存在。", "BaseDataCommonServiceHelper_1", "epm-eb-cube", modelNumber));
        }
        return model.getLong("id");
    }

    /**
     * 校验当前用户在该功能上有 permItem 权限
     */
    public static void checkFunctionPermmission(Long modelId, String entityNum, String permItem) {
        QFBuilder qf = new QFBuilder("user", "=", RequestContext.get().getCurrUserId());
        qf.add("entitynum", "=", entityNum);
        qf.add("permitem", "=", permItem);
        // A null result means no row matches all three conditions, so the user lacks that function
        // permission.
        if (QueryServiceHelper.queryOne("perm_userfunc", "id", qf.toArray()) == null) {
            throw new KDBizException(ResManager.loadResFormat("没有%1的%2功能权限。", "BaseDataCommonServiceHelper_2", "epm-eb-cube", entityNum, permItem));
        }
    }
}
