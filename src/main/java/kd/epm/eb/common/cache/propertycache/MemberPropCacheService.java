/*
 * Holds one property cache per model id, built on the first getOrCreate. updateVersion drops the
 * model's whole entry, so the next getOrCreate reloads every property and value of that model.
 */
package kd.epm.eb.common.cache.propertycache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * 自定义属性缓存
 */
public class MemberPropCacheService {

    private static final Map<Long, MemberPropCache> CACHE = new ConcurrentHashMap<>();

    public static MemberPropCache getOrCreate(Long modelId) {
        return CACHE.computeIfAbsent(modelId, MemberPropCache::new);
    }

    /**
     * 属性值变更后清理模型的属性缓存
     */
    public static void updateVersion(Long modelId, List<Long> propertyIds) {
        CACHE.remove(modelId);
    }
}
