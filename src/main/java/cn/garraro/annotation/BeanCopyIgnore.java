/*
 * Runtime-retained marker annotation for fields; it declares no members to configure.
 */
package cn.garraro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanCopyIgnore {

}
