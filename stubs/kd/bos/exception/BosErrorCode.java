// 替身：苍穹平台的预置错误码。
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "系统错误");
}
