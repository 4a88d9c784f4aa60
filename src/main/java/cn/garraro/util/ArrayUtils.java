/*
 * Collection and array helpers layered over Hutool's ArrayUtil, whose static methods can also be
 * called through this class. It adds null-or-empty checks and conversions between collections,
 * lists and typed arrays.
 */
package cn.garraro.util;

import cn.hutool.core.util.ArrayUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ArrayUtils extends ArrayUtil {

    private ArrayUtils() {
        // Throwing here stops instances from being made even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNone(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotNone(Collection<?> list) {
        return !isNone(list);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /**
     * 判断两个list的长度是否相等
     */
    public static boolean sameLength(List<?> list1, List<?> list2) {
        // Null and empty are treated alike, so two empty lists throw instead of returning true.
        if (isNotNone(list1) && isNotNone(list2)) {
            return list1.size() == list2.size();
        } else {
            throw new IllegalArgumentException("make sure none of them is null");
        }
    }

    public static <T> T[] list2Array(Collection<T> collection, Class<T> componentType) {
        // The zero-length array only fixes the component type; toArray allocates a new array of
        // the collection's size.
        return collection.toArray(newArray(componentType, 0));
    }

    public static <T> T[] newArray(Class<?> componentType, int newSize) {
        return (T[]) Array.newInstance(componentType, newSize);
    }

    public static <T> List<T> array2List(T[] arrays) {
        if (arrays != null) {
            // Builds a new list, so changes to it leave the array untouched.
            return Stream.of(arrays).collect(Collectors.toList());
        } else {
            throw new IllegalArgumentException("make sure is not null");
        }
    }
}
