/*
 * Loads a model's custom properties and their values once and groups both by dimension id. The
 * first query reads the properties and records the dimension of each one. The second query reads
 * the values of those properties and files each one under its property's dimension, linked to the
 * same CustomProperty object. Both getters give an empty list for a dimension with no entries.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 模型的自定义属性及属性值，按维度分组
 */
public class MemberPropCache {

    private final Map<Long, List<CustomProperty>> propertiesByDim = new HashMap<>();

    private final Map<Long, List<CustomPropertyValue>> propertyValuesByDim = new HashMap<>();

    public MemberPropCache(Long modelId) {
        Map<Long, CustomProperty> properties = new HashMap<>();
        // Property id -> dimension id, needed because a value row carries only its property id.
        Map<Long, Long> dimOfProperty = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load("epm_memberproperty", "id,number,name,dimension",
                new QFBuilder("model", "=", modelId).toArray())) {
            CustomProperty property = new CustomProperty(row.getLong("id"), row.getString("number"), row.getString("name"));
            properties.put(property.getId(), property);
            dimOfProperty.put(property.getId(), row.getLong("dimension"));
            // Properties of a dimension keep the order in which the query returns them.
            propertiesByDim.computeIfAbsent(row.getLong("dimension"), k -> new ArrayList<>()).add(property);
        }
        for (DynamicObject row : BusinessDataServiceHelper.load("epm_propertyvalue", "id,number,property",
                new QFBuilder("property", "in", properties.keySet()).toArray())) {
            Long propertyId = row.getLong("property");
            propertyValuesByDim.computeIfAbsent(dimOfProperty.get(propertyId), k -> new ArrayList<>())
                    .add(new CustomPropertyValue(row.getLong("id"), row.getString("number"), properties.get(propertyId)));
        }
    }

    public List<CustomProperty> getPropertiesByDim(Long dimId) {
        // Returns the stored list itself, or an immutable empty list when the dimension has none.
        return propertiesByDim.getOrDefault(dimId, Collections.emptyList());
    }

    public List<CustomPropertyValue> getPropertyValuesByDim(Long dimId) {
        return propertyValuesByDim.getOrDefault(dimId, Collections.emptyList());
    }
}
