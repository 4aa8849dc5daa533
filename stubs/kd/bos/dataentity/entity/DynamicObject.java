// 替身：苍穹平台的数据行（kd.bos DynamicObject），按实体名存字段值；引用字段存行或其 id，读取时按 id 从内存库解析。
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** 支持点号路径，如 parent.number */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        DynamicObject ref = getDynamicObject(name.substring(0, dot));
        return ref == null ? null : ref.get(name.substring(dot + 1));
    }

    /**
     * Any name is stored here; the platform accepts only properties defined on the entity type and
     * throws otherwise.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : plain(value);
    }

    public boolean getBoolean(String name) {
        return "1".equals(plain(get(name)));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public long getLong(String name) {
        return new BigDecimal(plain(get(name))).longValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(value, null);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** 值的库内形式：空为 "0"，数字按值，布尔为 "1"/"0"，行为其 id */
    public static String plain(Object value) {
        if (value == null) {
            return "0";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).get("id"));
        }
        return value.toString();
    }
}
