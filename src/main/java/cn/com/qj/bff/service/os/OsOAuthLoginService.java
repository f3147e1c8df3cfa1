/*
 * Checks logins through the bus: each method packs its arguments into a PostParamMap under their
 * own names and reads the reply as a UserSession. Failures to reach the bus throw
 * IllegalStateException.
 */
package cn.com.qj.bff.service.os;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.core.auth.UserSession;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 登录：按用户名、手机或邮箱
 */
@Repository
public class OsOAuthLoginService extends SupperFacade {

    public UserSession validateLogin(String userName, String browType, String proappCode, String tenantCode) {
        // Sends no password, only the name, browser type, application and tenant.
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("os.oauth.validateLogin");
        postParamMap.putParam("userName", userName).putParam("browType", browType);
        postParamMap.putParam("proappCode", proappCode).putParam("tenantCode", tenantCode);
        return htmlIBaseService.sendReObject(postParamMap, UserSession.class);
    }

    /** 密码不为空时校验密码 */
    public UserSession validateLoginMap(String userName, String passwd, String browType, String proappCode, String tginfoCode, String tenantCode,
            Map<String, Object> map) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("os.oauth.validateLoginMap");
        // Null arguments are still put, so the bus sees explicit null keys rather than missing
        // ones.
        postParamMap.putParam("userName", userName).putParam("passwd", passwd).putParam("browType", browType);
        postParamMap.putParam("proappCode", proappCode).putParam("tginfoCode", tginfoCode);
        // The extra map is nested as one value under map, not merged into the top level.
        postParamMap.putParam("tenantCode", tenantCode).putParam("map", map);
        return htmlIBaseService.sendReObject(postParamMap, UserSession.class);
    }
}
