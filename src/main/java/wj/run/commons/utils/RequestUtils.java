/*
 * Gives the servlet request bound to the calling thread through Spring's RequestContextHolder.
 */
package wj.run.commons.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestUtils {

    /**
     * 当前线程的请求，不在请求中时为null
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // A null holder also fails instanceof, so outside a request, and for non-servlet attribute
        // types, the result is null.
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }
}
