/*
 * Keeps a Spring ApplicationContext and a nested map of field-name descriptions in static fields,
 * so code without injection can reach them once they are set. Both getters return null until their
 * setter has run.
 */
package wj.run.commons.utils;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class ApplicationContextUtil {

    private static ApplicationContext context;

    private static Map<String, Map<String, String>> fieldNameDescribe;

    public static void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static Map<String, Map<String, String>> getFieldNameDescribe() {
        return fieldNameDescribe;
    }

    /**
     * 保存输入输出参数的命名，用于为出参入参名字增加描述
     */
    public static void setFieldNameDescribe(Map<String, Map<String, String>> fieldNameDescribe) {
        ApplicationContextUtil.fieldNameDescribe = fieldNameDescribe;
    }
}
