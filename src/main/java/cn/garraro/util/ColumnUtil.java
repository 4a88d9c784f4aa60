/*
 * Turns a MyBatis-Plus getter method reference into a column name. The lambda metadata gives the
 * implementing method, and PropertyNamer turns that method into a property name. The entity
 * class's column cache is then looked up under the formatted key, and StringUtils.camelToUnderline
 * is the fallback.
 */
package cn.garraro.util;

import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.ColumnCache;
import com.baomidou.mybatisplus.core.toolkit.support.LambdaMeta;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.Map;

import org.apache.ibatis.reflection.property.PropertyNamer;

/**
 * 由 getter 方法引用得到表的列名
 */
public class ColumnUtil {

    /**
     * MyBatis-Plus 映射的列名（@TableField 指定的名称），实体未被映射时按驼峰转下划线，如 getCreateTime 得到 create_time
     */
    public static <T> String getName(SFunction<T, ?> column) {
        LambdaMeta meta = LambdaUtils.extract(column);
        String property = PropertyNamer.methodToProperty(meta.getImplMethodName());
        Map<String, ColumnCache> columnMap = LambdaUtils.getColumnMap(meta.getInstantiatedClass());
        // A null map and a missing entry both lead to the camelToUnderline fallback.
        ColumnCache cache = columnMap == null ? null : columnMap.get(LambdaUtils.formatKey(property));
        return cache == null ? StringUtils.camelToUnderline(property) : cache.getColumn();
    }

    /**
     * Keeps input order; an empty array yields an empty result.
     */
    public static <T> String[] getNames(SFunction<T, ?>[] columns) {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = getName(columns[i]);
        }
        return names;
    }
}
