// 替身：苍穹平台的事务。
package kd.bos.db.tx;

public class TX {

    /**
     * Opens no transaction here, unlike the platform.
     */
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
