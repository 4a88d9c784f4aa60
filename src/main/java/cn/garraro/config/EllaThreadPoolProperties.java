/*
 * Holds the ella.thread.* settings, bound by Spring Boot onto this component. The constructor
 * stores each new instance in a static field, so code outside Spring can read the settings through
 * getP().
 */
package cn.garraro.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@ConfigurationProperties(prefix = "ella.thread")
@Component
public class EllaThreadPoolProperties {
    @Value("${spring.application.name:'default'}")
    private String appName;
    private String adminBasePath = "";
    private long timeout;
    private long reject;
    private double queueUsed = 50;
    private double poolActivity = 50;
    private int asynTaskCorePoolSize = 20;
    private boolean enableReadFromFile = false;
    private int printThreadStateRate = 0;
    private int threadMonitor = 10;
    /**
     * Integer.MAX_VALUE defaults leave the maximum pool size and queue capacity effectively
     * unbounded.
     */
    private int asynTaskMaxPoolSize = Integer.MAX_VALUE;
    private int asynTaskWorkQueueSize = Integer.MAX_VALUE;
    private String asynTaskName = "ella-asynTask";
    private static EllaThreadPoolProperties p;

    public EllaThreadPoolProperties() {
        // The static field points to the most recently constructed instance, and getP() returns
        // null before any is built.
        p = this;
    }

    public static EllaThreadPoolProperties getP() {
        return p;
    }
}
