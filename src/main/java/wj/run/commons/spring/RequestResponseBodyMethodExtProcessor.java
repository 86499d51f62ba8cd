/*
 * Resolves controller parameters marked with RequestBodyExt. It first tries to read the body as
 * JSON through Spring's RequestResponseBodyMethodProcessor, then lays the request's non-blank
 * parameters over the result. When the body is not JSON or gives nothing, it starts from a new
 * instance of the parameter type, and falls back to a LinkedHashMap if that cannot be built.
 * Parameters become string entries for maps and converted bean properties for other objects.
 */
package wj.run.commons.spring;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

import wj.run.commons.spring.annotation.RequestBodyExt;
import wj.run.commons.utils.ObjectUtils;

/**
 * 处理非json格式的post请求：请求参数合并到请求体对象中
 */
public class RequestResponseBodyMethodExtProcessor implements HandlerMethodArgumentResolver {
    private final Logger log = LoggerFactory.getLogger(RequestResponseBodyMethodExtProcessor.class);
    /**
     * This field is rebuilt on every resolveArgument call, each time with a single Jackson
     * converter.
     */
    private RequestResponseBodyMethodProcessor requestResponseBodyMethodProcessor;

    /**
     * 先按json解析请求体，再将非空的请求参数写入结果对象
     */
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        // Only the Jackson converter is registered, so a body of any other media type raises
        // HttpMediaTypeNotSupportedException, which is caught below.
        List<HttpMessageConverter<?>> list = Lists.newArrayList();
        list.add(new MappingJackson2HttpMessageConverter());
        requestResponseBodyMethodProcessor = new RequestResponseBodyMethodProcessor(list);
        Object object = null;
        try {
            object = requestResponseBodyMethodProcessor.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
        } catch (HttpMediaTypeNotSupportedException e) {
            // 非json请求体（如表单提交）：交给下面的默认对象与参数合并
        }
        // With no usable body, a fresh instance is made through the type's no-argument
        // constructor; types that cannot be built this way, such as interfaces, get a
        // LinkedHashMap instead.
        if (object == null) {
            try {
                object = parameter.getParameterType().newInstance();
            } catch (Exception e) {
                object = Maps.newLinkedHashMap();
            }
        }
        // Jackson also gives a LinkedHashMap for a Map parameter with a JSON object body;
        // parameters are put as strings and replace any body key with the same name.
        if (object instanceof LinkedHashMap) {
            Iterator<String> names = webRequest.getParameterNames();
            while (names.hasNext()) {
                String key = names.next();
                String value = webRequest.getParameter(key);
                // Blank values are ignored, so an empty form field never clears a value that came
                // from the body.
                if (StringUtils.isBlank(value)) continue;
                ((Map) object).put(key, value);
            }
        } else {
            Iterator<String> names = webRequest.getParameterNames();
            while (names.hasNext()) {
                String key = names.next();
                String value = webRequest.getParameter(key);
                if (StringUtils.isBlank(value)) continue;
                // Only names that match a writable bean property are used. The string value is
                // passed through ObjectUtils.objectOfString with the property type. If the
                // conversion fails, the stack trace is printed and that property is left as it
                // was.
                if (!PropertyUtils.isWriteable(object, key)) continue;
                try {
                    Class<?> type = PropertyUtils.getPropertyType(object, key);
                    PropertyUtils.setProperty(object, key, ObjectUtils.objectOfString(type, value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // This resolver is chosen only for parameters that carry RequestBodyExt.
        return parameter.hasParameterAnnotation(RequestBodyExt.class);
    }
}
