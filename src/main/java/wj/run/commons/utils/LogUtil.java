/*
 * Builds a short locator for an error from an exception. It takes the first stack frame of the
 * root cause whose class lies under the first two package segments of the given class, then
 * appends the top-level exception's message.
 */
package wj.run.commons.utils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class LogUtil {

    /**
     * 用于定位问题，从异常堆栈中提取本项目内的出错位置及错误信息
     */
    public static String getTrace(Throwable trace, Class clazz) {
        if (trace == null || trace.getLocalizedMessage() == null) return "";
        StringBuilder reason = new StringBuilder();
        Throwable base = getError(trace);
        // For a class in wj.run.commons.utils the filter is "wj.run", which is matched as a
        // substring of the frames' class names.
        String packageName = StringUtils.join(ArrayUtils.subarray(StringUtils.split(clazz.getPackage().getName(), "."), 0, 2), ".");
        for (StackTraceElement element : base.getStackTrace()) {
            String cn = element.getClassName();
            if (!cn.contains(packageName)) continue;
            // Generated classes with "$$" in the name are passed over, so the frame points at
            // declared code.
            if (cn.contains("$$")) continue;
            reason.append(element.getClassName()).append(".").append(element.getMethodName()).append(".").append(element.getLineNumber());
            break;
        }
        reason.append(trace.getLocalizedMessage());

        String result = reason.toString();
        if (StringUtils.isEmpty(reason)) {
            Throwable cause = trace.getCause();
            result = cause.toString();
        }
        return result;
    }

    /**
     * 取异常链最底层的原因
     */
    private static Throwable getError(Throwable trace) {
        // Follows getCause down to the deepest exception; the stack of that exception is the one
        // searched.
        Throwable cause = trace.getCause();
        if (cause != null) {
            return getError(cause);
        }
        return trace;
    }
}
