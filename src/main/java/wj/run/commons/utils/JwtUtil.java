/*
 * Creates HS512-signed JWTs that carry a user id, roles and the username as the subject. It reads
 * claims back from the Authorization header of the current request, which it gets through
 * RequestUtils. The get overloads are the main read path. getClaims strips the prefix and checks
 * the signature with the given signer or SECRET; get then returns the subject, a claim as a
 * string, or a typed claim. The deprecated parseAuthentication methods do the same work from an
 * explicit token, secret and prefix. A token that is expired or wrongly signed makes jjwt throw an
 * exception rather than return null.
 */
package wj.run.commons.utils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JWT解析出来就是json对象，将其转换为类对象即可。
 */
public class JwtUtil {
    /**
     * token过期时间
     */
    public static final long EXPIRATION_TIME = 12 * 60 * 60 * 1000L; //12h
    /**
     * 签名密钥，取自系统属性 jwt.secret，未设置时为 secret
     */
    public static final String SECRET = System.getProperty("jwt.secret", "secret");


    public static final String TOKEN_PREFIX = "bearer";
    public static final String TOKEN_PREFIX_UPPERCASE = "Bearer";
    public static final String TOKEN_HEADER = "Authorization";
    /**
     * createAuthentication writes only userId as a custom claim and puts the username into the
     * standard subject.
     */
    public static final String KEY_OF_USER_ID = "userId";
    public static final String KEY_OF_NICK_NAME = "nickName";
    public static final String KEY_OF_USER_NAME = "userName";
    public static final String KEY_OF_SYSTEM_VERSION = "systemVersion";


    private final Logger log = LoggerFactory.getLogger(JwtUtil.class);

    /**
     * Uses the 12-hour default lifetime and the SECRET key.
     */
    public static String createAuthentication(String username, String userId, String roles) {
        return createAuthentication(username, userId, roles, EXPIRATION_TIME, SECRET);
    }

    public static String createAuthentication(String username, String userId, String roles, long expirationTime, String secret) {
        // Any empty argument or a negative lifetime returns null instead of a token; a zero
        // lifetime sets the expiration to the instant of creation.
        if (ObjectUtils.isEmpty(username)
                || ObjectUtils.isEmpty(userId)
                || ObjectUtils.isEmpty(roles)
                || expirationTime < 0L
                || ObjectUtils.isEmpty(secret)
        ) return null;
        return Jwts.builder()
                .claim(KEY_OF_USER_ID, userId)
                .claim("roles", roles)
                .setSubject(username)
                .setExpiration(new Date(Instant.now().plusMillis(expirationTime).toEpochMilli()))
                .signWith(SignatureAlgorithm.HS512, secret.getBytes())
                .compact();
    }

    public static String get(String key) {
        return get(key, null, null);
    }

    public static String get(String key, String signer) {
        return get(key, signer, null);
    }

    /**
     * An empty key returns the subject (the username). With no class, the claim comes back through
     * toString, or null when it is absent; otherwise jjwt converts it to tClass. Because of the
     * unchecked casts, T must be String in the first two cases.
     */
    public static <T> T get(String key, String signer, Class<T> tClass) {
        Claims claims = getClaims(signer);
        if (claims == null) return null;
        if (ObjectUtils.isEmpty(key)) return (T) claims.getSubject();
        if (tClass == null) return (T) Objects.toString(claims.get(key), null);
        else return claims.get(key, tClass);
    }

    private static Claims getClaims(String signer) {
        // A blank signer falls back to SECRET; with no request or no Authorization header the
        // result is null, not an exception.
        if (StringUtils.isBlank(signer)) signer = SECRET;
        HttpServletRequest request = RequestUtils.getRequest();
        if (request == null) return null;
        String token = request.getHeader(TOKEN_HEADER);
        if (token == null) return null;
        // Both spellings of the prefix are removed with String.replace, which removes every
        // occurrence, not only one at the start.
        token = token.replace(TOKEN_PREFIX, "");
        token = token.replace(TOKEN_PREFIX_UPPERCASE, "");
        return Jwts.parser().setSigningKey(signer.getBytes()).parseClaimsJws(token).getBody();
    }

    /**
     * Returns the raw header value with its prefix still on it.
     */
    public static String getRequestToken() {
        HttpServletRequest request = RequestUtils.getRequest();
        return request.getHeader(TOKEN_HEADER);
    }

    /**
     * Reads the userId claim as a string and checks it against SECRET.
     */
    public static String getUserId() {
        return get(KEY_OF_USER_ID);
    }

    /**
     * 用于解析Token取出userid
     */
    @Deprecated
    public static Long getUserId8ParseAuthentication() {
        // Parses with SECRET through parseAuthentication; a token without userId gives null.
        Claims claims = parseAuthenticationByKey(TOKEN_HEADER);
        if (!ObjectUtils.isEmpty(claims) && claims.get(KEY_OF_USER_ID) != null) {
            return ObjectUtils.toLong(claims.get(KEY_OF_USER_ID));
        }
        return null;
    }

    /**
     * 用于解析Token取出userid
     */
    @Deprecated
    public static Long getUserId8ParseAuthentication(String secret) {
        Claims claims = parseAuthenticationByKey(TOKEN_HEADER, secret);
        if (!ObjectUtils.isEmpty(claims) && claims.get(KEY_OF_USER_ID) != null) {
            return ObjectUtils.toLong(claims.get(KEY_OF_USER_ID));
        }
        return null;
    }

    /**
     * An empty key makes get return the subject, which createAuthentication sets to the username.
     */
    public static String getUserName() {
        return get(null);
    }

    public static void main(String[] args) {
        // Creates and prints a sample token with the default secret and lifetime, then prints
        // getUserId.
        String authentication = createAuthentication("100000001", "100000001", "user");
        System.out.println(authentication);
        System.out.println(getUserId());
    }


    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthentication() {
        return parseAuthenticationByKey(TOKEN_HEADER);
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthentication(String token) {
        // Defaults to SECRET and the lowercase prefix; the removal ignores case, so "Bearer" is
        // removed as well.
        return parseAuthentication(token, SECRET, TOKEN_PREFIX);
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthentication(String token, String secret) {
        return parseAuthentication(token, secret, TOKEN_PREFIX);
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthentication(String token, String secret, String tokenPrefix) {
        if (ObjectUtils.isEmpty(token) || ObjectUtils.isEmpty(secret) || ObjectUtils.isEmpty(tokenPrefix)) return null;
        // Pattern.quote makes the prefix literal and (?i) ignores case, so every occurrence of the
        // prefix, in any case, is removed before parsing; empty inputs return null.
        return Jwts.parser().setSigningKey(secret.getBytes()).parseClaimsJws(token.replaceAll("(?i)" + Pattern.quote(tokenPrefix), "")).getBody();
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    public static Claims parseAuthentication(String token, byte[] secret, String tokenPrefix) {
        // Same as the String-secret form, but takes the key bytes directly instead of going
        // through String.getBytes and the platform charset.
        if (ObjectUtils.isEmpty(token) || ObjectUtils.isEmpty(secret) || ObjectUtils.isEmpty(tokenPrefix)) return null;
        return Jwts.parser().setSigningKey(secret).parseClaimsJws(token.replaceAll("(?i)" + Pattern.quote(tokenPrefix), "")).getBody();
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthenticationByKey(String headerKey) {
        // Reads the named header from the current request and parses it with SECRET and the
        // lowercase prefix.
        String authorization = RequestUtils.getRequest().getHeader(headerKey);
        return parseAuthentication(authorization);
    }

    /**
     * 处理认证标识,用于判断用户访问权限
     */
    @Deprecated
    public static Claims parseAuthenticationByKey(String headerKey, String secret) {
        // Same as above, but with a secret supplied by the caller.
        String authorization = RequestUtils.getRequest().getHeader(headerKey);
        return parseAuthentication(authorization, secret);
    }
}
