/*
 * Finds the fields of an object that carry a given annotation. It walks the object's class and
 * every superclass up to Object and checks each declared field, private and static ones included.
 * One method returns the field names, the other returns the Field objects.
 */
package cn.garraro.util;

import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AnnotationUtils {

    /**
     * 获取包含指定注解的字段
     */
    public static <T extends Annotation> List<String> getFieldsByAnnotation(Object obj, Class<T> clazz) {
        List<String> res = Lists.newArrayList();
        List<Field> fieldList = Lists.newArrayList();
        //递归获取所有级父类,把当前类和所有的父类中字段属性合到一起
        for (Class<?> tempClass = obj.getClass(); tempClass != null; tempClass = tempClass.getSuperclass()) {
            // Subclass fields come first; a name declared in both a class and its superclass
            // appears twice in the result.
            fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
        }
        for (Field field : fieldList) {
            String name = field.getName();
            // Only annotations with runtime retention are visible to getAnnotation.
            T annotation = field.getAnnotation(clazz);
            if(annotation != null){
                res.add(name);
            }
        }
        return res;
    }

    /**
     * 获取包含指定注解的字段
     */
    public static <T extends Annotation> List<Field> getFieldByAnnotation(Object obj, Class<T> clazz) {
        List<Field> fieldList = Lists.newArrayList();
        List<Field> res = Lists.newArrayList();
        //递归获取所有级父类,把当前类和所有的父类中字段属性合到一起
        for (Class<?> tempClass = obj.getClass(); tempClass != null; tempClass = tempClass.getSuperclass()) {
            fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
        }
        for (Field field : fieldList) {
            T annotation = field.getAnnotation(clazz);
            if(annotation != null){
                // Fields are returned as found, without setAccessible, so reading a private one
                // needs that call first.
                res.add(field);
            }
        }
        return res;
    }
}
