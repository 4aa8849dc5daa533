// 替身：苍穹平台的保存服务，把行写入内存库；无 id 的行先取新 id。
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;

public class SaveServiceHelper {

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.getLong("id") == 0) {
                row.set("id", DBServiceHelper.genGlobalLongId());
            }
            BusinessDataServiceHelper.put(row);
        }
    }
}
