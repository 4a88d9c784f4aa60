/*
 * Lets code outside Spring-managed beans publish application events by copying the injected
 * context into a static field once the bean is initialised.
 */
package cn.garraro.spring.event;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

@Component
public class SpringPublishUtil {

    @Autowired
    private ApplicationContext applicationContext;

    private static ApplicationContext context;

    @PostConstruct
    public void init() {
        context = applicationContext;
    }

    public static void publish(ApplicationEvent event) {
        // Works only after init has run; before that context is still null.
        context.publishEvent(event);
    }

}
