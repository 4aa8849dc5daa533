// 替身：苍穹平台的全局 id 生成。
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong ID = new AtomicLong(100000);

    public static long genGlobalLongId() {
        return ID.incrementAndGet();
    }
}
