/*
 * Starts an embedded Tomcat serving a Spring MVC context with the demo controller, prints the
 * permissions the scan finds in that context, then blocks until the server stops. WebConfig
 * registers the @RequestBodyExt resolver, Scan names interfaces by class and method name, and
 * DemoController offers body echo, token creation and user-id lookup. WebExampleTest reuses these
 * classes over MockMvc.
 */
package wj.run.example;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import wj.run.commons.service.permissionload.InterfaceScanService;
import wj.run.commons.service.permissionload.Permission;
import wj.run.commons.spring.RequestResponseBodyMethodExtProcessor;
import wj.run.commons.spring.annotation.RequestBodyExt;
import wj.run.commons.utils.ApplicationContextUtil;
import wj.run.commons.utils.JwtUtil;

/**
 * 示例：在嵌入式 Tomcat 中运行 wj.run.commons 的 web 工具，端口取自第一个参数，默认 8080
 */
public class WebExample {

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        // A temporary base directory keeps Tomcat's work files out of the working directory.
        tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
        // A non-numeric first argument makes parseInt throw before anything starts.
        tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        // Creates the default connector on the port set above; newer Tomcat versions start without
        // one otherwise.
        tomcat.getConnector();
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.register(WebConfig.class, DemoController.class);
        Context root = tomcat.addContext("", null);
        // Load-on-startup 1 initialises the dispatcher, and so refreshes the Spring context,
        // during start() rather than on the first request.
        Tomcat.addServlet(root, "dispatcher", new DispatcherServlet(context)).setLoadOnStartup(1);
        root.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();

        // Runs after start so the scan reads a refreshed context holding the controller mappings.
        ApplicationContextUtil.setApplicationContext(context);
        for (Permission p : new Scan().loadPermission("example", ApplicationContextUtil.getContext())) {
            System.out.println("permission " + p.getUri() + " " + p.getName() + " " + p.getType() + " " + p.getMark());
        }
        // Keeps the main thread alive until the server is shut down.
        tomcat.getServer().await();
    }

    /**
     * 注册 @RequestBodyExt 的参数解析器
     */
    @Configuration
    @EnableWebMvc
    public static class WebConfig implements WebMvcConfigurer {
        @Override
        public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
            // Lets @RequestBodyExt parameters be filled from the body merged with request
            // parameters, as WebExampleTest checks.
            resolvers.add(new RequestResponseBodyMethodExtProcessor());
        }
    }

    /**
     * 接口命名：类名与方法名
     */
    public static class Scan extends InterfaceScanService {
        @Override
        protected String getClazzDescribeName(Class cla) {
            // Joined by the scan as class and method, e.g. "DemoController-echo".
            return cla.getSimpleName();
        }

        @Override
        protected String getMethodDescribeName(Method method) {
            return method.getName();
        }
    }

    @RestController
    @RequestMapping("demo")
    public static class DemoController {
        @PostMapping("echo")
        public DemoUser echo(@RequestBodyExt DemoUser user) {
            return user;
        }

        @GetMapping("token")
        public String token(@RequestParam("userName") String userName, @RequestParam("userId") String userId) {
            // The returned token is the raw body the client must send back with the "Bearer "
            // prefix.
            return JwtUtil.createAuthentication(userName, userId, "user");
        }

        @GetMapping("userId")
        public String userId() {
            // Reads the id from the token in the current request's header; with no bound request
            // the tests get null.
            return JwtUtil.getUserId();
        }
    }

    public static class DemoUser {
        private String name;
        private Integer age;
        /**
         * Primitive, so an absent vip comes out false in the echoed JSON.
         */
        private boolean vip;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }
}
