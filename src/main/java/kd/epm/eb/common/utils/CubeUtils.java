/*
 * One shared instance, reached through get, evicts a model's entry from ModelCacheContext by model
 * id.
 */
package kd.epm.eb.common.utils;

import kd.epm.eb.common.cache.ModelCacheContext;

public class CubeUtils {

    private static final CubeUtils INSTANCE = new CubeUtils();

    public static CubeUtils get() {
        return INSTANCE;
    }

    /**
     * 维度成员变更后清理模型缓存，下次读取时重新加载
     */
    public void checkDimension(Long modelId, Long dimId) {
        ModelCacheContext.remove(modelId);
    }
}
