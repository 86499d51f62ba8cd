/*
 * Reads Spring MVC mapping annotations by reflection to get the first mapped path of a method or
 * class, and a label for a method's HTTP verb. The path getters try RequestMapping, GetMapping,
 * PostMapping, PutMapping and DeleteMapping in that order. They stop at the first one that gives a
 * non-empty path and return "" rather than null when nothing is found. Method.isAnnotationPresent
 * sees only the annotations declared on that method. InterfaceScanService joins the class and
 * method results into permission URIs.
 */
package wj.run.commons.utils;

import java.lang.reflect.Method;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;

public class AnnotationUtils {

    /**
     * 映射的第一个路径：value 为空时取 path，都为空时为空串
     */
    private static String first(String[] value, String[] path) {
        // value takes priority over path, and only the first entry is kept, so {"/a", "/b"} yields
        // "/a".
        if (value.length > 0) return value[0];
        return path.length > 0 ? path[0] : "";
    }

    public static String getMethodMappingValue(Method method) {
        if (method == null) return "";
        String value = "";
        if (org.springframework.util.ObjectUtils.isEmpty(value) && method.isAnnotationPresent(RequestMapping.class)) {
            RequestMapping mapping = method.getAnnotation(RequestMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        // Each later annotation is read only while no path has been found. A method with
        // RequestMapping("/x") and GetMapping("/y") yields "/x". A RequestMapping with no path
        // lets GetMapping supply one.
        if (org.springframework.util.ObjectUtils.isEmpty(value) && method.isAnnotationPresent(GetMapping.class)) {
            GetMapping mapping = method.getAnnotation(GetMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && method.isAnnotationPresent(PostMapping.class)) {
            PostMapping mapping = method.getAnnotation(PostMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && method.isAnnotationPresent(PutMapping.class)) {
            PutMapping mapping = method.getAnnotation(PutMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && method.isAnnotationPresent(DeleteMapping.class)) {
            DeleteMapping mapping = method.getAnnotation(DeleteMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        return value;
    }

    /**
     * Same lookup order as for methods, applied to the controller class; a class with no mapping
     * gives "", which getRequestMapping treats as no prefix.
     */
    public static String getClassMappingValue(Class cla) {
        if (cla == null) return "";
        String value = "";
        if (org.springframework.util.ObjectUtils.isEmpty(value) && cla.isAnnotationPresent(RequestMapping.class)) {
            RequestMapping mapping = (RequestMapping) cla.getAnnotation(RequestMapping.class);
            value = first(mapping.value(), mapping.path());
        }

        if (org.springframework.util.ObjectUtils.isEmpty(value) && cla.isAnnotationPresent(GetMapping.class)) {
            GetMapping mapping = (GetMapping) cla.getAnnotation(GetMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && cla.isAnnotationPresent(PostMapping.class)) {
            PostMapping mapping = (PostMapping) cla.getAnnotation(PostMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && cla.isAnnotationPresent(PutMapping.class)) {
            PutMapping mapping = (PutMapping) cla.getAnnotation(PutMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        if (org.springframework.util.ObjectUtils.isEmpty(value) && cla.isAnnotationPresent(DeleteMapping.class)) {
            DeleteMapping mapping = (DeleteMapping) cla.getAnnotation(DeleteMapping.class);
            value = first(mapping.value(), mapping.path());
        }
        return value;
    }

    /**
     * Returns a label for the first annotation found in the same order. RequestMapping gives "All"
     * whatever its method attribute holds, and no mapping gives "".
     */
    public static String getMethodMappingType(Method method) {
        if (method == null) return "";
        if (method.isAnnotationPresent(RequestMapping.class)) {
            return "All";
        }
        if (method.isAnnotationPresent(GetMapping.class)) {
            return "Get";
        }
        if (method.isAnnotationPresent(PostMapping.class)) {
            return "Post";
        }
        if (method.isAnnotationPresent(PutMapping.class)) {
            return "Put";
        }
        if (method.isAnnotationPresent(DeleteMapping.class)) {
            return "Delete";
        }
        return "";
    }
}
