/*
 * Builds a list of Permission records, one for each mapped handler method of every controller bean
 * in a Spring ApplicationContext. loadPermission hands off to the private scan. The scan first
 * fills the skip lists through the overridable addSkipUri and addSkipRegular hooks. It then
 * unwraps AOP proxies to the real class and joins the class and method mapping paths into one URI.
 * Each URI is filtered by skipUri and then pickUri, and is named through the two abstract
 * describe-name hooks that subclasses supply. The four protected lists are state that subclasses
 * may fill before or during a scan.
 */
package wj.run.commons.service.permissionload;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.RestController;

import wj.run.commons.utils.AnnotationUtils;

public abstract class InterfaceScanService {
    /**
     * 跳过的接口uri
     */
    protected List<String> skipUri = new ArrayList<>();
    /**
     * 跳过的接口uri的正则表达式
     */
    protected List<String> skipRegulars = new ArrayList<>();
    /**
     * uri以以下前缀开头才提取接口信息
     */
    protected List<String> pickByStartWith = new ArrayList<>();
    /**
     * 跳过包含以下的接口uri
     */
    protected List<String> skipContains = new ArrayList<>();

    public InterfaceScanService() {
    }

    /**
     * 跳过以skip开始的uri
     */
    protected void addSkipRegular() {
        skipRegulars.add("^/skip/.*");
    }

    /**
     * Default exact URIs left out of the scan; this hook runs at the start of each scan, so an
     * override changes which built-in endpoints get permissions.
     */
    protected void addSkipUri() {
        skipUri.add("/system/reset");
        skipUri.add("/permission/savePermission");
        skipUri.add("/permission/reload");
    }

    /**
     * @param cla 接口类
     * @return 给接口命名
     */
    protected abstract String getClazzDescribeName(Class cla);

    /**
     * Puts the system mark in front of the URI and adds a slash only when neither side has one;
     * "crm" with "user/list" and "crm" with "/user/list" both give "crm/user/list".
     */
    private String getMark(String systemUniqueMark, String methodMapping) {
        StringBuffer sb = new StringBuffer();
        sb.append(systemUniqueMark);
        if (!systemUniqueMark.endsWith("/") && !methodMapping.startsWith("/")) sb.append("/");
        sb.append(methodMapping);
        return sb.toString();
    }

    /**
     * Subclass hook for the method half of the permission name, which is joined after the class
     * name with a hyphen.
     */
    protected abstract String getMethodDescribeName(Method method);

    /**
     * Joins the class and method mappings into one path that starts with a slash: "user" and
     * "list" give "/user/list". An empty class mapping adds no prefix, so "" and "list" give
     * "/list".
     */
    private String getRequestMapping(String clsMapping, String methodMapping) {
        StringBuffer sb = new StringBuffer();
        if (!ObjectUtils.isEmpty(clsMapping) && !clsMapping.startsWith("/")) sb.append("/");
        sb.append(clsMapping);
        if (!clsMapping.endsWith("/") && !methodMapping.startsWith("/")) sb.append("/");
        sb.append(methodMapping);
        return sb.toString();
    }

    /**
     * Public entry point; a null context yields an empty list.
     */
    public List<Permission> loadPermission(String systemUniqueMark, ApplicationContext context) {
        //后台接口权限
        return scanInterfaceGetPermission(systemUniqueMark, context);
    }

    /**
     * Applied after skipUri; with the prefixes ["/api"], the URI "/api/user" is kept and
     * "/admin/user" is dropped.
     */
    protected boolean pickUri(String systemRequestMapping) {
        if (ObjectUtils.isEmpty(pickByStartWith)) return true;
        for (String startWith : pickByStartWith)
            if (systemRequestMapping.startsWith(startWith)) return true;
        return false;
    }

    /**
     * 扫描接口获取权限信息
     */
    private List<Permission> scanInterfaceGetPermission(String systemUniqueMark, ApplicationContext context) {
        if (context == null) return new ArrayList<>();
        // The default skip entries are added on every scan, before any URI is filtered.
        addSkipUri();
        addSkipRegular();
        String[] rest = context.getBeanNamesForAnnotation(RestController.class);
        String[] base = context.getBeanNamesForAnnotation(Controller.class);
        // Beans can be returned by both lookups, and the set keeps each bean name once so no
        // controller is scanned twice.
        Set<String> all = Sets.newHashSet(ArrayUtils.addAll(rest, base));
        // Spring Boot's error controller is left out by its bean name.
        all.remove("basicErrorController");
        List<Permission> permissions = Lists.newArrayList();
        if (ObjectUtils.isEmpty(all)) return new ArrayList<>();
        all.forEach(beanName -> {
            Object bean = context.getBean(beanName);
            Class cla = bean.getClass();
            // Proxied beans are unwrapped so the mapping annotations are read from the declared
            // class and not from the proxy.
            if (AopUtils.isAopProxy(bean)) {
                cla = AopUtils.getTargetClass(bean);
                if (AopUtils.isJdkDynamicProxy(bean)) {
                    cla = cla.getSuperclass();
                }
                // Generated subclasses (such as CGLIB ones) carry "$$" in their names; walking up
                // the hierarchy reaches the class that holds the annotations.
                while (cla.getName().contains("$$")) {
                    cla = cla.getSuperclass();
                }
            }
            String clsMapping = AnnotationUtils.getClassMappingValue(cla);
            String clazzDescribeName = getClazzDescribeName(cla);
            // getMethods includes inherited public methods; a method with no mapping annotation
            // gives an empty mapping and is skipped.
            for (Method method : cla.getMethods()) {
                String methodMapping = AnnotationUtils.getMethodMappingValue(method);
                if (ObjectUtils.isEmpty(methodMapping)) continue;
                Permission permission = new Permission();
                String systemRequestMapping = getRequestMapping(clsMapping, methodMapping);
                // The exclusion checks run before the pick prefixes, so a URI on a skip list is
                // dropped even if it matches a pick prefix.
                if (skipUri(systemRequestMapping)) continue;
                if (!pickUri(systemRequestMapping)) continue;
                String methodDescribeName = getMethodDescribeName(method);
                permission.setUri(systemRequestMapping);
                permission.setName(clazzDescribeName + "-" + methodDescribeName);
                permission.setType(0);
                permission.setSystemMark(systemUniqueMark);
                // The mark joins the system mark and the URI, e.g. "crm" and "/user/list" give
                // "crm/user/list".
                permission.setMark(this.getMark(systemUniqueMark, permission.getUri()));
                permissions.add(permission);
            }
        });
        return permissions;
    }

    /**
     * 跳过特定接口
     */
    protected boolean skipUri(String systemRequestMapping) {
        // Cheapest check first: exact match, then a full regex match, then a substring; the first
        // hit skips the URI.
        if (skipUri.contains(systemRequestMapping)) return true;
        for (String skipRegular : skipRegulars) {
            if (systemRequestMapping.matches(skipRegular)) return true;
        }
        for (String skipContain : skipContains) {
            if (systemRequestMapping.contains(skipContain)) return true;
        }
        return false;
    }
}
