/*
 * Reads a dimension's custom properties from the model's cached property data and returns them
 * keyed by property code, in code order; one shared instance serves every caller.
 */
package kd.epm.eb.business.servicehelper;

import java.util.Map;
import java.util.TreeMap;

import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.entity.property.CustomProperty;

public class DimensionPropertyServiceHelper {

    private static final DimensionPropertyServiceHelper INSTANCE = new DimensionPropertyServiceHelper();

    public static DimensionPropertyServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 维度的自定义属性，属性编码 -> 属性，按编码排序
     */
    public Map<String, CustomProperty> queryDimCustomProperties(Long modelId, Long dimId) {
        // A TreeMap keeps the codes sorted; if two properties share a code, only the later one
        // stays.
        Map<String, CustomProperty> properties = new TreeMap<>();
        for (CustomProperty property : MemberPropCacheService.getOrCreate(modelId).getPropertiesByDim(dimId)) {
            properties.put(property.getNumber(), property);
        }
        return properties;
    }
}
