/*
 * Builds a web context over a mock servlet context with the example's WebConfig, DemoController
 * and a local OtherController, and drives it through MockMvc. The tests check which mappings the
 * permission scan keeps, how @RequestBodyExt merges parameters into the body, and JWT creation,
 * reading from the bound request, expiry and signature checks.
 */
package wj.run.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import io.jsonwebtoken.SignatureException;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import wj.run.commons.service.permissionload.InterfaceScanService;
import wj.run.commons.service.permissionload.Permission;
import wj.run.commons.spring.annotation.RequestBodyExt;
import wj.run.commons.utils.JwtUtil;

/**
 * 通过示例的配置测试 web 工具：权限扫描、@RequestBodyExt 解析、JWT
 */
class WebExampleTest {

    /**
     * Rebuilt before each test, so no test sees another's beans.
     */
    private AnnotationConfigWebApplicationContext context;
    private MockMvc mvc;

    /**
     * Supplies mappings the scan should keep or drop: /system/reset, /skip/me and the path-less
     * POST are expected missing, /path set through the path attribute kept.
     */
    @RestController
    public static class OtherController {
        @PostMapping("/map")
        public Map<String, Object> map(@RequestBodyExt Map<String, Object> map) {
            return map;
        }

        @GetMapping("/system/reset")
        public void reset() {
        }

        @GetMapping("/skip/me")
        public void skip() {
        }

        @GetMapping(path = "/path")
        public void path() {
        }

        @PostMapping
        public void none() {
        }
    }

    @BeforeEach
    void setUp() {
        context = new AnnotationConfigWebApplicationContext();
        // @EnableWebMvc beans need a servlet context, so refresh would fail without one.
        context.setServletContext(new MockServletContext());
        context.register(WebExample.WebConfig.class, WebExample.DemoController.class, OtherController.class);
        context.refresh();
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private String call(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    private Set<String> uris(InterfaceScanService scan) {
        // Only URIs are compared, as a set, so order and duplicates don't matter.
        return scan.loadPermission("sys", context).stream().map(Permission::getUri).collect(Collectors.toSet());
    }

    @Test
    void permissionScanSkipsAndPicks() {
        assertEquals(Set.of("/demo/echo", "/demo/token", "/demo/userId", "/map", "/path"), uris(new WebExample.Scan()));
        Permission echo = new WebExample.Scan().loadPermission("sys", context).stream()
                .filter(p -> p.getUri().equals("/demo/echo")).findFirst().get();
        assertEquals("DemoController-echo", echo.getName());
        assertEquals(0, echo.getType());
        assertEquals("sys/demo/echo", echo.getMark());
        // pickByStartWith keeps only /demo URIs, and skipContains then drops /demo/userId, leaving
        // two.
        assertEquals(Set.of("/demo/echo", "/demo/token"), uris(new WebExample.Scan() {{
            pickByStartWith.add("/demo");
            skipContains.add("userId");
        }}));
    }

    @Test
    void requestBodyExtMergesParameters() throws Exception {
        // Query parameters age=30 and vip=true override the body's age 1, while the body's name
        // stays.
        assertEquals("{\"name\":\"wang\",\"age\":30,\"vip\":true}", call(post("/demo/echo?age=30&vip=true")
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"wang\",\"age\":1}")));
        // Form parameters alone fill the object; vip is absent and stays false.
        assertEquals("{\"name\":\"li\",\"age\":20,\"vip\":false}", call(post("/demo/echo")
                .contentType(MediaType.APPLICATION_FORM_URLENCODED).param("name", "li").param("age", "20")));
        // For a Map target b=2 is added as a string, the empty c is left out, and a keeps its JSON
        // number type.
        assertEquals("{\"a\":1,\"b\":\"2\"}", call(post("/map?b=2&c=").contentType(MediaType.APPLICATION_JSON).content("{\"a\":1}")));
    }

    @Test
    void jwtRoundTripThroughRequest() throws Exception {
        String token = call(get("/demo/token").param("userName", "wang").param("userId", "1001"));
        // Same header and prefix the token helpers read back.
        assertEquals("1001", call(get("/demo/userId").header(JwtUtil.TOKEN_HEADER, "Bearer " + token)));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(JwtUtil.TOKEN_HEADER, "Bearer " + token);
        // Binds a request to this thread so the static JwtUtil calls can find its header.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            assertEquals("wang", JwtUtil.getUserName());
            // The three-argument create sets no nick name, so it reads as null.
            assertNull(JwtUtil.get(JwtUtil.KEY_OF_NICK_NAME));
            assertTrue(JwtUtil.get("exp", null, Date.class).after(new Date()));
            assertEquals("1001", JwtUtil.parseAuthentication().get(JwtUtil.KEY_OF_USER_ID));
        } finally {
            // Unbinds the request so the check below and later tests see none.
            RequestContextHolder.resetRequestAttributes();
        }
        assertNull(JwtUtil.getUserId());

        long left = JwtUtil.parseAuthentication(token, JwtUtil.SECRET, JwtUtil.TOKEN_PREFIX).getExpiration().getTime()
                - System.currentTimeMillis();
        // The token should expire within a minute below EXPIRATION_TIME, allowing for time spent
        // since it was made.
        assertTrue(left > JwtUtil.EXPIRATION_TIME - 60_000 && left <= JwtUtil.EXPIRATION_TIME, "expires in " + left);
        String other = JwtUtil.createAuthentication("wang", "1001", "user", JwtUtil.EXPIRATION_TIME, "other");
        // A token signed with the secret "other" must fail the check with the default secret.
        assertThrows(SignatureException.class, () -> JwtUtil.parseAuthentication(other, JwtUtil.SECRET, JwtUtil.TOKEN_PREFIX));
    }
}
