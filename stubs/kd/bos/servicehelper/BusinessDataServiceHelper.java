// 替身：苍穹平台的业务数据服务，即内存中的库：按 id 存各实体的行（id 全局唯一），读取返回库中的行本身。
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<Long, DynamicObject> STORE = new ConcurrentHashMap<>();

    /** 供 SaveServiceHelper 写入 */
    public static void put(DynamicObject row) {
        STORE.put(row.getLong("id"), row);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * selectFields is ignored here, so every stored field comes back; the platform's load fills
     * only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, filters).toArray(DynamicObject[]::new);
    }

    /** orderBy：以逗号分隔的数值字段，如 level,dseq */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String field : orderBy.split(",")) {
            order = order.thenComparing(row -> new BigDecimal(DynamicObject.plain(row.get(field.trim()))));
        }
        return query(entityName, filters).sorted(order).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, filters).findFirst().orElse(null);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** entityName 为空时不限实体 */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject row = STORE.get(Long.valueOf(DynamicObject.plain(pk)));
        return row == null || entityName != null && !entityName.equals(row.getEntityName()) ? null : row;
    }

    private static Stream<DynamicObject> query(String entityName, QFilter[] filters) {
        return STORE.values().stream()
                .filter(row -> entityName.equals(row.getEntityName()))
                .filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
                .sorted(Comparator.comparingLong(row -> row.getLong("id")));
    }
}
