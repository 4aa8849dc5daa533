// 替身：苍穹平台的事务句柄，内存库不回滚。
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    /**
     * Does nothing here; the platform rolls the transaction back.
     */
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
