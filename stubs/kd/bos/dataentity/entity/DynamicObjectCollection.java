// 替身：苍穹平台的单据体行集合，新行的 seq 为其行号（自 1 起）。
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObject addNew() {
        // New rows carry no entity name here; the platform gives them the entry's type.
        DynamicObject row = new DynamicObject(null);
        add(row);
        row.set("seq", size());
        return row;
    }
}
