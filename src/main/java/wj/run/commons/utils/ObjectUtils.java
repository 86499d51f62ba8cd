/*
 * Emptiness checks and conversion of raw values to numbers or booleans, built on Spring's
 * NumberUtils and ClassUtils. toLong and toInt give null for empty input instead of throwing;
 * objectOfString maps a request string onto a property type.
 */
package wj.run.commons.utils;

import org.springframework.util.ClassUtils;
import org.springframework.util.NumberUtils;

import wj.run.commons.utils.sql.ConditionUtil;

/**
 * 对象判空与类型转换
 */
public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return ConditionUtil.isEmpty(obj);
    }

    public static Long toLong(Object obj) {
        // Emptiness is decided by ConditionUtil; any other value goes through String.valueOf, so
        // non-numeric text makes parseNumber throw.
        if (isEmpty(obj)) return null;
        return NumberUtils.parseNumber(String.valueOf(obj), Long.class);
    }

    /**
     * 按十进制转换，"07001" 为 7001
     */
    public static Integer toInt(Object obj) {
        if (isEmpty(obj)) return null;
        return NumberUtils.parseNumber(String.valueOf(obj), Integer.class);
    }

    /**
     * 将请求参数字符串转换为属性的类型：字符串、数字（含基本类型）、布尔
     */
    public static Object objectOfString(Class<?> type, String value) {
        // Primitive targets such as int become Integer here, so the Number check below also covers
        // primitive properties.
        Class<?> clazz = ClassUtils.resolvePrimitiveIfNecessary(type);
        if (Number.class.isAssignableFrom(clazz)) {
            return NumberUtils.parseNumber(value, (Class<? extends Number>) clazz);
        }
        // After trimming, any text other than "true" (in any case) gives false; non-number,
        // non-boolean types get the raw string back.
        if (Boolean.class == clazz) return Boolean.valueOf(value.trim());
        return value;
    }
}
