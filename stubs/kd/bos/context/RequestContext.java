// 替身：苍穹平台的请求上下文，当前用户由调用方（示例、测试）设置。
package kd.bos.context;

public class RequestContext {

    /**
     * One context shared by all threads here, unlike the platform's per-request context.
     */
    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
