/*
 * Delegates reflective reads of a named field to Hutool's ReflectUtil.
 */
package cn.garraro.util;

import cn.hutool.core.util.ReflectUtil;

public class FieldUtil {

    /**
     * 按字段名读取对象的字段值（含父类字段）
     */
    public static Object getPropertyValue(Object obj, String fieldName) {
        return ReflectUtil.getFieldValue(obj, fieldName);
    }
}
