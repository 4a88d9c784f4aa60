package cn.garraro.thread.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.scheduling.annotation.Async;

/**
 * <p>
 * {@link EllaAsync} 添加该注解的类或者方法 调用时会走异步线程池
 * </P>
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Async("ellaTaskExecutor")
public @interface EllaAsync {
}
