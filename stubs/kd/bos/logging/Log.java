// 替身：苍穹平台的日志，错误写到标准错误输出。
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(Throwable e) {
        System.err.println(name + " ERROR " + e);
    }
}
