/*
 * Runtime annotation for types, carrying a required value and strategy string plus a slicing flag
 * that defaults to true.
 */
package cn.garraro.mp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableSlicing {

    String value();

    boolean slicing() default true;

    String strategy();
}
