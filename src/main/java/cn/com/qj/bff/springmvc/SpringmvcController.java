/*
 * Base for controllers: it supplies the tenant, proapp and tginfo codes from the bff.* settings
 * and looks up the auth environment for that proapp and tenant. It keeps the signed-in UserSession
 * in the HTTP session under USER_SESSION and turns request parameters into maps for service calls.
 * The three code getters ignore their request argument here, so a subclass can override them to
 * choose codes per request.
 */
package cn.com.qj.bff.springmvc;

import cn.com.qj.bff.common.log.BffLogger;
import cn.com.qj.bff.core.auth.UserSession;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;

/**
 * 控制器基类：部署设置（租户、应用、渠道）、登录会话、请求参数
 */
public abstract class SpringmvcController {
    /**
     * Session attribute key; the tests read the signed-in user through this same constant.
     */
    public static final String USER_SESSION = "userSession";

    protected final BffLogger logger = new BffLogger(getClass());
    @Value("${bff.tenantCode}")
    private String tenantCode;
    @Value("${bff.proappCode}")
    private String proappCode;
    @Value("${bff.tginfoCode}")
    private String tginfoCode;

    protected abstract String getContext();

    protected String getTenantCode(HttpServletRequest request) {
        return tenantCode;
    }

    protected String getProappCode(HttpServletRequest request) {
        return proappCode;
    }

    protected String getTginfoCode(HttpServletRequest request) {
        return tginfoCode;
    }

    /** 应用的认证环境：先取本租户，没有时取默认租户 */
    protected String getOauthEnvCode(HttpServletRequest request) {
        // The key is proapp and tenant joined by a dash: proapp 097 and tenant 00000001 give
        // "097-00000001". When that lookup yields a blank value, the same proapp is retried with
        // tenant "00000000".
        String oauthEnvCode = SupDisUtil.getMap("TmProapp-ProappCode", getProappCode(request) + "-" + getTenantCode(request));
        if (StringUtils.isBlank(oauthEnvCode)) {
            oauthEnvCode = SupDisUtil.getMap("TmProapp-ProappCode", getProappCode(request) + "-00000000");
        }
        return oauthEnvCode;
    }

    protected void setUserSession(HttpServletRequest request, HttpServletResponse response, UserSession userSession) {
        // getSession() creates a session when none exists, so signing in always leaves one behind.
        request.getSession().setAttribute(USER_SESSION, userSession);
    }

    protected UserSession getUserInfo(HttpServletRequest request) {
        // Null when nothing has been stored under USER_SESSION.
        return (UserSession) request.getSession().getAttribute(USER_SESSION);
    }

    protected String getClientIp(HttpServletRequest request) {
        return request.getRemoteAddr();
    }

    /** "a,b" 与 va, vb 组成 a->va, b->vb */
    protected Map<String, Object> getQueryMapParam(String keys, Object... values) {
        // Names and values are paired by position. "x,y,x" with 1, 2, 3 gives {x=3, y=2}, because
        // a repeated name keeps its last value. Fewer values than names throws
        // ArrayIndexOutOfBoundsException, and extra values are dropped.
        Map<String, Object> map = new HashMap<>();
        String[] names = keys.split(",");
        for (int i = 0; i < names.length; i++) {
            map.put(names[i], values[i]);
        }
        return map;
    }

    /** 请求参数加租户 */
    protected Map<String, Object> assemMapParam(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        // Only the first value of a repeated parameter is kept.
        request.getParameterMap().forEach((name, values) -> map.put(name, values[0]));
        // This runs after the copy, so a tenantCode request parameter is replaced by the
        // configured one.
        map.put("tenantCode", getTenantCode(request));
        return map;
    }
}
