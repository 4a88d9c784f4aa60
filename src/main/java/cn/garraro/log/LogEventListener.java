/*
 * Spring listener that passes the log inside each published LogEvent to every LogCallback bean,
 * such as the example's logging callback.
 */
package cn.garraro.log;

import cn.garraro.log.event.LogEvent;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Hands the SystemLog of each LogEvent to every LogCallback bean.
 */
@Component
public class LogEventListener implements ApplicationListener<LogEvent> {

    /**
     * ObjectProvider looks up the callbacks at event time, so there may be none at startup.
     */
    private final ObjectProvider<LogCallback> callbacks;

    public LogEventListener(ObjectProvider<LogCallback> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onApplicationEvent(LogEvent event) {
        // orderedStream honours @Order and Ordered. With no callbacks nothing happens, and a
        // callback that throws stops the ones after it.
        callbacks.orderedStream().forEach(callback -> callback.callback(event.getLog()));
    }
}
