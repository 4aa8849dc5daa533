// 替身：苍穹平台的查询条件，支持 =、!=、in，按库内形式比较值（见 DynamicObject.plain）。
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[] { property, cp, value });
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            String actual = DynamicObject.plain(row.get((String) condition[0]));
            Object value = condition[2];
            boolean match;
            if ("in".equals(condition[1])) {
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                match = values.stream().anyMatch(v -> DynamicObject.plain(v).equals(actual));
            } else {
                // Any operator other than = and in, such as > or like, acts as != here, while the
                // platform evaluates it as written.
                match = DynamicObject.plain(value).equals(actual) == "=".equals(condition[1]);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }
}
