/*
 * Posts events to one shared asynchronous Guava event bus, whose handlers run on a cached pool of
 * daemon threads named eb-eventbus, so posting returns at once.
 */
package kd.epm.eb.common.eventbus;

import java.util.concurrent.Executors;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

public class EventBusUtil {

    private static final EventBus EVENT_BUS = new AsyncEventBus(Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "eb-eventbus");
        thread.setDaemon(true);
        return thread;
    }));

    public static void asyncPost(Object event) {
        EVENT_BUS.post(event);
    }
}
