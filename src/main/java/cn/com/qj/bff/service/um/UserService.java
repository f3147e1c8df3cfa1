/*
 * Member operations through the bus. Page queries nest the caller's filter map under map and read
 * a SupQueryResult typed by the element class. Lookups send a code with a tenant and read one
 * bean. Writes send a bean under one key and return the bus's HtmlJsonReBean without checking it,
 * so callers test isSuccess. Transport or non-200 failures throw IllegalStateException from the
 * shared client.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.CmsTginfoDomain;
import cn.com.qj.bff.domain.um.UmUserDomainBean;
import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoapplyReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class UserService extends SupperFacade {

    public SupQueryResult<UmUserReDomainBean> queryUserPage(Map<String, Object> map) {
        // Elements are UmUserReDomainBean, so the nested application and environment lists come
        // back too when the bus fills them.
        return htmlIBaseService.sendReSupQuery(new PostParamMap<String, Object>("um.user.queryUserPage").putParam("map", map), UmUserReDomainBean.class);
    }

    public SupQueryResult<UmUserinfoReDomainBean> queryUserinfoPage(Map<String, Object> map) {
        // Each element nests one user and one application, as UmUserinfoReDomainBean defines.
        return htmlIBaseService.sendReSupQuery(new PostParamMap<String, Object>("um.user.queryUserinfoPage").putParam("map", map), UmUserinfoReDomainBean.class);
    }

    /** map 带 order 时按新到旧 */
    public SupQueryResult<UmUserinfoapplyReDomain> queryUserinfoapplyPage(Map<String, Object> map) {
        return htmlIBaseService.sendReSupQuery(new PostParamMap<String, Object>("um.user.queryUserinfoapplyPage").putParam("map", map), UmUserinfoapplyReDomain.class);
    }

    /** 注册：应答的 dataObj 为新的 userinfoCode */
    public HtmlJsonReBean sendOpenUserinfo(UmUserDomainBean umUserDomainBean) {
        // The payload goes under umUserDomainBean; a UmUserRegBean passed here also sends memo and
        // autoCheck, since map values are serialized by their runtime class.
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("um.user.sendOpenUserinfo").putParam("umUserDomainBean", umUserDomainBean), HtmlJsonReBean.class);
    }

    public HtmlJsonReBean sendOpenUserinfoForSc(UmUserDomainBean umUserDomainBean) {
        // Same payload and key as sendOpenUserinfo; only the API code differs.
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("um.user.sendOpenUserinfoForSc").putParam("umUserDomainBean", umUserDomainBean), HtmlJsonReBean.class);
    }

    public UmUserReDomainBean getUserByUserPhone(String userPhone, String tenantCode) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("um.user.getUserByUserPhone");
        postParamMap.putParam("userPhone", userPhone).putParam("tenantCode", tenantCode);
        // Returns null when the bus replies with JSON null.
        return htmlIBaseService.sendReObject(postParamMap, UmUserReDomainBean.class);
    }

    public UmUserinfoReDomainBean getUserinfoByCode(String userinfoCode, String tenantCode) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("um.user.getUserinfoByCode");
        postParamMap.putParam("userinfoCode", userinfoCode).putParam("tenantCode", tenantCode);
        // Same lookup pattern, with userinfoCode in place of the phone.
        return htmlIBaseService.sendReObject(postParamMap, UmUserinfoReDomainBean.class);
    }

    public HtmlJsonReBean updateUser(UmUserDomainBean umUserDomainBean) {
        // Sends the whole bean; fields left null are sent as null too.
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("um.user.updateUser").putParam("umUserDomainBean", umUserDomainBean), HtmlJsonReBean.class);
    }

    /** 按 userId，没有时按 userinfoCode 保存 openid、unionid */
    public HtmlJsonReBean saveUserUnionidAndOpenid(UmUserDomainBean umUserDomainBean) {
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("um.user.saveUserUnionidAndOpenid").putParam("umUserDomainBean", umUserDomainBean), HtmlJsonReBean.class);
    }

    public HtmlJsonReBean updateUserPwsswd(Integer userId, String userPwsswd) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("um.user.updateUserPwsswd");
        // Sends only the id and the new value, passed as given.
        postParamMap.putParam("userId", userId).putParam("userPwsswd", userPwsswd);
        return htmlIBaseService.sendReObject(postParamMap, HtmlJsonReBean.class);
    }

    public HtmlJsonReBean saveTginfoBatch(List<CmsTginfoDomain> cmsTginfoDomainList) {
        // The whole list goes as one value under cmsTginfoDomainList in a single call, routed by a
        // cms.tginfo code rather than a um.user one.
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("cms.tginfo.saveTginfoBatch").putParam("cmsTginfoDomainList", cmsTginfoDomainList), HtmlJsonReBean.class);
    }
}
