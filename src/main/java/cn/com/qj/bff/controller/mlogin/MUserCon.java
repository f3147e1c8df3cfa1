/*
 * Spring MVC controller under /web/ml/muser that registers members, binds WeChat openids to phone
 * accounts, logs users in after registration, resets passwords, and issues and checks SMS, email
 * and image verification codes. Most handlers read the tenant and proapp codes from the request
 * and validate a random code through userBaseService.checkExecuteRandomValidity. They then either
 * save a new user through the private saveUmuser helpers or update an existing one through
 * userService. Login-style handlers finish by asking osOAuthLoginService for a UserSession,
 * storing it with setUserSession and returning getUserInfo, and a failed login is recorded with
 * sendLoginLog. A value with an '@' after its first character is treated as an email, anything
 * else as a phone, and results go back as HtmlJsonReBean JSON.
 */
package cn.com.qj.bff.controller.mlogin;

import cn.com.qj.bff.common.enumc.MemQua;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.cd.CdCardplistReDomain;
import cn.com.qj.bff.domain.sc.ScShopdeauDomain;
import cn.com.qj.bff.domain.sh.ShShsettlUserReDomain;
import cn.com.qj.bff.domain.tm.TmProappEnvReDomain;
import cn.com.qj.bff.domain.um.CmsTginfoDomain;
import cn.com.qj.bff.domain.um.UmUserDomainBean;
import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserRegBean;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoapplyReDomain;
import cn.com.qj.bff.domain.um.UmUserlogininfoDomainBean;
import cn.com.qj.bff.service.cd.CdCardplistService;
import cn.com.qj.bff.service.os.OsOAuthLoginService;
import cn.com.qj.bff.service.rd.RdRandomListService;
import cn.com.qj.bff.service.sc.ScShopdeService;
import cn.com.qj.bff.service.sh.ShShsettlUserService;
import cn.com.qj.bff.service.um.UserBaseService;
import cn.com.qj.bff.service.um.UserLogininfoService;
import cn.com.qj.bff.service.um.UserService;
import cn.com.qj.bff.springmvc.SpringmvcController;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.BrowTypeUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;
import com.yqbsoft.laser.service.tool.util.VerifyImgUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/web/ml/muser", name = "注册")
public class MUserCon extends SpringmvcController {

    /**
     * Prefix for logger keys and for the error code of several responses. For example, CODE +
     * ".saveUmuserPhoneByWX.user" yields "ml.muser.con.saveUmuserPhoneByWX.user".
     */
    private static String CODE = "ml.muser.con";

    /**
     * Gives access to user queries, updates, openid/unionid storage, userinfo and apply lookups,
     * password changes and batch tginfo saving, all keyed by tenant.
     */
    @Autowired
    private UserService userService;
    /**
     * Creates and checks random codes directly. sendPhone, sendEmail, checkUserEmail and
     * getVerCode use it without going through userBaseService.
     */
    @Autowired
    private RdRandomListService rdRandomListService;
    /**
     * Builds the UserSession for the automatic login at the end of the WeChat, binding, invitation
     * and verification-code flows.
     */
    @Autowired
    private OsOAuthLoginService osOAuthLoginService;
    /**
     * Used only by sendLoginLog to store records of failed logins.
     */
    @Autowired
    private UserLogininfoService userLogininfoService;
    /**
     * Queried by card number and card password in saveUmuserPhoneByCards.
     */
    @Autowired
    private CdCardplistService cdCardplistService;
    /**
     * Resolves an invite code to a shsettlCode in saveUmUserPhoneByInvitation when the caller
     * sends none.
     */
    @Autowired
    private ShShsettlUserService shShsettlUserService;
    /**
     * Provides the verification-code check checkExecuteRandomValidity and the save methods
     * saveUmuser and saveUmuserForSc, which the private helpers delegate to. It also provides the
     * phone and company-name checks and the user data sync.
     */
    @Autowired
    private UserBaseService userBaseService;
    /**
     * Creates the shop record for merchant registrations in saveUserForAG.
     */
    @Autowired
    private ScShopdeService scShopdeService;

    /**
     * Context name this controller hands to its SpringmvcController base class.
     */
    @Override
    protected String getContext() {
        return "muser";
    }
    /**
     * Saves a full member record bound from the request into a UmUserDomainBean. No verification
     * code is checked here; the bean goes straight to userService.sendOpenUserinfo.
     */
    @RequestMapping(value = "saveUmuserAll.json", name = "会员注册信息（全信息）")
    @ResponseBody
    public HtmlJsonReBean saveUmuserAll(HttpServletRequest request, UmUserDomainBean umUserDomainBean) {
        if (null == umUserDomainBean) {
            this.logger.error(CODE + ".saveUmuserAll", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Overwrites any tenantCode bound from the request parameters with the one resolved for
        // this request, so the record lands in the caller's tenant.
        umUserDomainBean.setTenantCode(this.getTenantCode(request));
        return this.userService.sendOpenUserinfo(umUserDomainBean);
    }
    
    /**
     * Simple registration from the operations side. Phone or email, code, user name and userPwsswd
     * are required, and the account is created with userinfo quality "tenant".
     */
    @RequestMapping(value = "saveUserPhoneForPla.json", name = "会员简易注册信息--运营端")
    @ResponseBody
    public HtmlJsonReBean saveUserPhoneForPla(HttpServletRequest request, String userName, String userPhone, String userPwsswd, String userRelname, String code, String userinfoInvite, String shsettlCode) {
        // All four required values must be non-blank. userRelname, userinfoInvite and shsettlCode
        // may be absent and are copied through as they are.
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userName) || StringUtils.isBlank(userPwsswd)) {
            this.logger.error(CODE + ".saveUserPhoneForPla", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        UmUserRegBean umUserRegBean = new UmUserRegBean();
        umUserRegBean.setUserName(userName);
        if (userPhone.indexOf("@") > 0) {
            umUserRegBean.setUserEmial(userPhone);
        } else {
            umUserRegBean.setUserPhone(userPhone);
        }
        umUserRegBean.setUserPwsswd(userPwsswd);
        umUserRegBean.setUserRelname(userRelname);
        umUserRegBean.setUserinfoQuality("tenant");
        umUserRegBean.setUserinfoInvite(userinfoInvite);
        // The shsettlCode travels in the registration bean's userinfoDiscode field.
        umUserRegBean.setUserinfoDiscode(shsettlCode);
        // saveUmuser checks the code under business type "0" against this phone or email before
        // anything is saved.
        return saveUmuser(request, code, umUserRegBean);
    }
    /**
     * Takes the same input as saveUserPhoneForPla, with two differences. userName is stored as the
     * nickname rather than the user name, and the save goes through saveUmuserForSc and so through
     * userBaseService.saveUmuserForSc.
     */
    @RequestMapping(value = "saveUserPhoneForPlaSc.json", name = "会员简易注册信息--运营端星云")
    @ResponseBody
    public HtmlJsonReBean saveUserPhoneForPlaSc(HttpServletRequest request, String userName, String userPhone, String userPwsswd, String userRelname, String code, String userinfoInvite, String shsettlCode) {
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userName) || StringUtils.isBlank(userPwsswd)) {
            this.logger.error(CODE + ".saveUserPhoneForPlaSc", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        UmUserRegBean umUserRegBean = new UmUserRegBean();
        umUserRegBean.setUserNickname(userName);
        if (userPhone.indexOf("@") > 0) {
            umUserRegBean.setUserEmial(userPhone);
        } else {
            umUserRegBean.setUserPhone(userPhone);
        }
        umUserRegBean.setUserPwsswd(userPwsswd);
        umUserRegBean.setUserRelname(userRelname);
        umUserRegBean.setUserinfoQuality("tenant");
        umUserRegBean.setUserinfoInvite(userinfoInvite);
        umUserRegBean.setUserinfoDiscode(shsettlCode);
        return saveUmuserForSc(request, code, umUserRegBean);
    }


    /**
     * Duplicate check for a phone within the caller's tenant. If getUserByUserPhone finds a user,
     * it returns an ERRORCODE bean whose message says the number is already registered; otherwise
     * it returns a default bean.
     */
    @RequestMapping(value = "getPhoneForPlaRegSc.json", name = "会员简易注册手机号码查重--运营端星云")
    @ResponseBody
    public HtmlJsonReBean getPhoneForPlaRegSc(HttpServletRequest request, String userPhone, String userinfoInvite, String shsettlCode) {
        if (StringUtils.isBlank(userPhone)) {
            this.logger.error(CODE + ".getPhoneForPlaRegSc", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        String tenantCode = this.getTenantCode(request);
        UmUserReDomainBean user=this.userService.getUserByUserPhone(userPhone,tenantCode);
        if(null!=user){
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "该手机号码已经被注册,请更换其他手机号码");
        }
        return new HtmlJsonReBean();
    }
    /**
     * Phone or email registration from the member side. Besides name, userPwsswd and code, it
     * copies the nickname, userinfoType and userOpenid, and it leaves userinfoQuality unset.
     */
    @RequestMapping(value = "saveUmuserPhone.json", name = "会员简易注册信息（手机）")
    @ResponseBody
    public HtmlJsonReBean saveUmuserPhone(HttpServletRequest request, String userName, String userPhone, String userPwsswd, String userNickname,
            String code, Integer userinfoType, String userOpenid, String userinfoInvite, String shsettlCode) {
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userName) || StringUtils.isBlank(userPwsswd)) {
            this.logger.error(CODE + ".saveUmuserPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        UmUserRegBean umUserRegBean = new UmUserRegBean();
        umUserRegBean.setUserName(userName);
        if (userPhone.indexOf("@") > 0) {
            umUserRegBean.setUserEmial(userPhone);
        } else {
            umUserRegBean.setUserPhone(userPhone);
        }
        umUserRegBean.setUserPwsswd(userPwsswd);
        umUserRegBean.setUserNickname(userNickname);
        umUserRegBean.setUserinfoType(userinfoType);
        umUserRegBean.setUserOpenid(userOpenid);
        umUserRegBean.setUserinfoInvite(userinfoInvite);
        umUserRegBean.setUserinfoDiscode(shsettlCode);
        return saveUmuser(request, code, umUserRegBean);
    }

    /**
     * Shared save path. It stamps the tenant and takes the phone if present, otherwise the email,
     * as the address the code was sent to. When both the code and that address are non-blank, it
     * checks the code under the given businessType. A failed check returns the check's message;
     * otherwise the bean from userBaseService.saveUmuser is returned unchanged.
     */
    private HtmlJsonReBean saveUmuserStr(HttpServletRequest request, String code, UmUserRegBean umUserRegBean,String businessType) {
        if (null == umUserRegBean || null == request) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        String tenantCode = this.getTenantCode(request);
        String proappCode=getProappCode(request);
        umUserRegBean.setTenantCode(tenantCode);
        // The phone wins over the email. With neither set, host is blank and the code check below
        // is skipped entirely.
        String host = StringUtils.isNotBlank(umUserRegBean.getUserPhone()) ? umUserRegBean.getUserPhone() : umUserRegBean.getUserEmial();
        // Callers that already validated the code pass null so the check is not run a second time.
        // The last argument here is false; only the login flows pass true and read the extra
        // "send" entry.
        if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(host)) {
            Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity(businessType, host, code,proappCode,tenantCode,false);
            // The result map's "flag" decides pass or fail, and its "message" becomes the error
            // text sent to the client.
            if (!(boolean) result_code.get("flag")) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
            }
        }
        return userBaseService.saveUmuser(umUserRegBean);
    }
    /**
     * Registration under business type "0", the same type sendPhone uses when it creates an SMS
     * code.
     */
    private HtmlJsonReBean saveUmuser(HttpServletRequest request, String code, UmUserRegBean umUserRegBean) {
        return saveUmuserStr(request, code, umUserRegBean, "0");
    }
    /**
     * Same steps as saveUmuserStr with the business type fixed at "0", except that the final save
     * is userBaseService.saveUmuserForSc.
     */
    private HtmlJsonReBean saveUmuserForSc(HttpServletRequest request, String code, UmUserRegBean umUserRegBean) {
        if (null == umUserRegBean || null == request) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        String tenantCode = this.getTenantCode(request);
        String proappCode=getProappCode(request);
        umUserRegBean.setTenantCode(tenantCode);
        String host = StringUtils.isNotBlank(umUserRegBean.getUserPhone()) ? umUserRegBean.getUserPhone() : umUserRegBean.getUserEmial();
        if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(host)) {
            Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", host, code,proappCode,tenantCode,false);
            if (!(boolean) result_code.get("flag")) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
            }
        }
        return userBaseService.saveUmuserForSc(umUserRegBean);
    }
    /**
     * Registers or updates a member from a WeChat client and then logs them in. The phone code is
     * checked first. An existing account with that phone or email gets the openid, unionid and
     * name written onto it. Otherwise a new account is created, and its openid and unionid are
     * saved in a separate call.
     */
    @RequestMapping(value = "saveUmuserPhoneByWX.json", name = "会员简易注册信息并登录（微信）")
    @ResponseBody
    public HtmlJsonReBean saveUmuserPhoneByWX(HttpServletRequest request, HttpServletResponse response, String userName, String userPhone, String code, Integer userinfoType, String userOpenid,
            String userUnionid, String userinfoInvite, String shsettlCode) {
        // userName is optional here, unlike the password-based registrations, while userOpenid is
        // required.
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userOpenid)) {
            this.logger.error(CODE + ".saveUmuserPhoneByWX", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        // userPhone has already passed the blank check, so the openid fallback is never taken. A
        // blank name becomes the phone, and the name "Li" with phone "13800000000" becomes
        // "Li(13800000000)".
        if (StringUtils.isBlank(userName)) {
            userName = StringUtils.isBlank(userPhone) ? userOpenid : userPhone;
        } else {
            userName = userName + "(" + (StringUtils.isBlank(userPhone) ? userOpenid : userPhone) + ")";
        }
        String tenantCode = this.getTenantCode(request);

        Map<String, Object> map = new HashMap<String, Object>();
        // An email-looking value is searched as userEmial, anything else as userPhone, always
        // limited to the caller's tenant.
        if (userPhone.indexOf("@") > 0) {
            map.put("userEmial", userPhone);
        } else {
            map.put("userPhone", userPhone);
        }
        map.put("tenantCode", tenantCode);
        // The lookup runs before the code check, but its list is used only after the code passes.
        List<UmUserReDomainBean> umUserList = this.userService.queryUserPage(map).getList();

        String proappCode = getProappCode(request);
        // browType comes from getOauthEnvCode here, whereas saveUmuserPhoneVCode derives it from
        // the User-Agent header.
        String browType=getOauthEnvCode(request);

        // With true as the last argument, the caller also reads a "send" entry from the result.
        // When "send" is true, the failed attempt is written through sendLoginLog before the error
        // message is returned.
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,true);
        if (!(boolean) result_code.get("flag")) {
            if((boolean) result_code.get("send")){
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            }
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }

        // 手机号存在
        if (ListUtil.isNotEmpty(umUserList)) {

            // Only the first match is updated. The update reuses that user's id and userPcode,
            // together with the new openid, unionid, name and contact value.
            UmUserReDomainBean umUserReDomainBean = umUserList.get(0);
            UmUserDomainBean umUserDomainBean = new UmUserDomainBean();
            umUserDomainBean.setUserId(umUserReDomainBean.getUserId());
            umUserDomainBean.setUserOpenid(userOpenid);
            umUserDomainBean.setUserUnionid(userUnionid);
            umUserDomainBean.setUserName(userName);
            if (StringUtils.isNotBlank(userPhone)) {
                if (userPhone.indexOf("@") > 0) {
                    umUserDomainBean.setUserEmial(userPhone);
                } else {
                    umUserDomainBean.setUserPhone(userPhone);
                }
            }
            umUserDomainBean.setUserPcode(umUserReDomainBean.getUserPcode());
            umUserDomainBean.setTenantCode(tenantCode);
            // A null result and an unsuccessful result are reported under different CODE-suffixed
            // keys, ".user" and ".userex"; the latter carries the service message.
            HtmlJsonReBean user = this.userService.updateUser(umUserDomainBean);
            if (null == user) {
                return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.user", "");
            } else if (!user.isSuccess()) {
                return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.userex", user.getMsg());
            }
            // The openid/unionid pair is saved in a separate call once the user update has
            // succeeded, and the result of that call is not checked.
            this.userService.saveUserUnionidAndOpenid(umUserDomainBean);

            String tginfoCode = this.getTginfoCode(request);
            // Existing users log in through validateLoginMap with an empty second argument, the
            // tginfo code and a null last argument. The method returns from this branch and never
            // reaches the validateLogin call at the end.
            UserSession userSession = osOAuthLoginService.validateLoginMap(userPhone, "", browType, proappCode, tginfoCode, tenantCode, null);
            if (null != userSession && userSession.isFlag()) {
                this.setUserSession(request, response, userSession);
                return new HtmlJsonReBean(this.getUserInfo(request));
            } else {
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
                return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.no2", userSession.getMsg());
            }
        } else  {
            // With an invite code, the registration bean also carries userinfoInvite and
            // shsettlCode. Apart from that, and from how dataObj is read, both new-user branches
            // build the same bean.
            if (!StringUtils.isBlank(userinfoInvite)) {
                UmUserRegBean umUserRegBean = new UmUserRegBean();
                umUserRegBean.setUserinfoInvite(userinfoInvite);
                umUserRegBean.setUserinfoDiscode(shsettlCode);
                umUserRegBean.setUserName(userName);
                if (userPhone.indexOf("@") > 0) {
                    umUserRegBean.setUserEmial(userPhone);
                } else {
                    umUserRegBean.setUserPhone(userPhone);
                }
                umUserRegBean.setUserinfoType(userinfoType);
                umUserRegBean.setUserOpenid(userOpenid);
                umUserRegBean.setUserUnionid(userUnionid);
                // Passing a null code makes saveUmuserStr skip its own verification, since the
                // code was checked above. The new user's code comes back as dataObj.
                HtmlJsonReBean user = saveUmuser(request, null, umUserRegBean);
                if (null == user || !user.isSuccess() || null == user.getDataObj()) {
                    return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.saveUmuser", "新增用户失败");
                }
                UmUserReDomainBean umUserReDomainBean = new UmUserReDomainBean();
                // Here dataObj is cast to String. The other branch uses toString and additionally
                // rejects a blank value.
                umUserReDomainBean.setUserinfoCode((String) user.getDataObj());
                umUserReDomainBean.setUserUnionid(userUnionid);
                umUserReDomainBean.setUserOpenid(userOpenid);
                umUserReDomainBean.setTenantCode(tenantCode);
                // The unionid and openid are stored against the new user's userinfo code in the
                // same tenant.
                this.userService.saveUserUnionidAndOpenid(umUserReDomainBean);
            } else {
                UmUserRegBean umUserRegBean = new UmUserRegBean();
                umUserRegBean.setUserName(userName);
                if (userPhone.indexOf("@") > 0) {
                    umUserRegBean.setUserEmial(userPhone);
                } else {
                    umUserRegBean.setUserPhone(userPhone);
                }
                umUserRegBean.setUserinfoType(userinfoType);
                umUserRegBean.setUserOpenid(userOpenid);
                umUserRegBean.setUserUnionid(userUnionid);
                HtmlJsonReBean user = saveUmuser(request, null, umUserRegBean);

                if (null == user || !user.isSuccess() || null == user.getDataObj()) {
                    return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.user3", "新增用户失败");
                }
                String userCode = user.getDataObj().toString();
                if (StringUtils.isBlank(userCode)) {
                    return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.userCode", "新增用户失败");
                }
                UmUserReDomainBean umUserReDomainBean = new UmUserReDomainBean();
                umUserReDomainBean.setUserinfoCode(userCode);
                umUserReDomainBean.setUserUnionid(userUnionid);
                umUserReDomainBean.setUserOpenid(userOpenid);
                umUserReDomainBean.setTenantCode(tenantCode);
                this.userService.saveUserUnionidAndOpenid(umUserReDomainBean);
            }

        }

        // Both new-user branches fall through to a plain validateLogin by phone. A failed session
        // is written to the login log and its message returned.
        UserSession userSession = osOAuthLoginService.validateLogin(userPhone, browType, proappCode, tenantCode);
        if (null != userSession && userSession.isFlag()) {
            this.setUserSession(request, response, userSession);
            return new HtmlJsonReBean(this.getUserInfo(request));
        } else {
            this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            return new HtmlJsonReBean(CODE + ".saveUmuserPhoneByWX.userSession1", userSession.getMsg());
        }
    }



    /**
     * Binds an openid to an existing phone account and logs that account in. The lookup always
     * uses userPhone, even for an email-looking value. When no account exists, a default bean is
     * returned without creating anyone or logging in.
     */
    @RequestMapping(value = "bindingUserOpenidByPhone.json", name = "绑定UserOpenid并登录(手机号)")
    @ResponseBody
    public HtmlJsonReBean bindingUserOpenidByPhone(HttpServletRequest request, HttpServletResponse response, String userPhone, String code, String userOpenid) {
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userOpenid)) {
            this.logger.error(CODE + ".bindingUserOpenidByPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        String tenantCode = this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userPhone", userPhone);
        map.put("tenantCode", tenantCode);
        List<UmUserReDomainBean> umUserList = this.userService.queryUserPage(map).getList();

        String proappCode = getProappCode(request);
        String browType=getOauthEnvCode(request);

        // Same code check as the WeChat flow, so a result marked "send" is also written to the
        // login log on failure.
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,true);
        if (!(boolean) result_code.get("flag")) {
            if((boolean) result_code.get("send")){
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            }
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }

        // 手机号存在
        if (ListUtil.isNotEmpty(umUserList)) {

            UmUserReDomainBean umUserReDomainBean = umUserList.get(0);
            // The update runs only when the stored openid differs. Repeating the call with the
            // same openid goes straight to login.
            if (!userOpenid.equals(umUserReDomainBean.getUserOpenid())) {
                UmUserDomainBean umUserDomainBean = new UmUserDomainBean();
                umUserDomainBean.setUserId(umUserReDomainBean.getUserId());
                umUserDomainBean.setUserOpenid(userOpenid);
                umUserDomainBean.setUserPhone(userPhone);
                umUserDomainBean.setUserPcode(umUserReDomainBean.getUserPcode());
                umUserDomainBean.setTenantCode(tenantCode);
                // Only id, openid, phone, userPcode and tenant are sent, so the user's name is
                // left as it was in the update bean.
                HtmlJsonReBean user = this.userService.updateUser(umUserDomainBean);
                if (null == user) {
                    return new HtmlJsonReBean(CODE + ".bindingUserOpenidByPhone.user", "");
                } else if (!user.isSuccess()) {
                    return new HtmlJsonReBean(CODE + ".bindingUserOpenidByPhone.userex", user.getMsg());
                }
            }

            String tginfoCode = this.getTginfoCode(request);
            UserSession userSession = osOAuthLoginService.validateLoginMap(userPhone, "", browType, proappCode, tginfoCode, tenantCode, null);
            if (null != userSession && userSession.isFlag()) {
                this.setUserSession(request, response, userSession);
                return new HtmlJsonReBean(this.getUserInfo(request));
            } else {
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
                return new HtmlJsonReBean(CODE + ".bindingUserOpenidByPhone.no2", userSession.getMsg());
            }
        } else {
            return new HtmlJsonReBean();
        }
    }




    /**
     * Registers a new phone or email user through an invite code and logs them in. userPhone, code
     * and userinfoInvite are all required; userOpenid is optional.
     */
    @RequestMapping(value = "saveUmUserPhoneByInvitation.json", name = "根据邀请码注册会员")
    @ResponseBody
    public HtmlJsonReBean saveUmUserPhoneByInvitation(HttpServletRequest request, HttpServletResponse response, String userPhone, String code,String userinfoInvite,String shsettlCode, String userOpenid) {
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userinfoInvite)) {
            this.logger.error(CODE + ".saveUmuserPhoneByWX", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        String tenantCode = this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        if (userPhone.indexOf("@") > 0) {
            map.put("userEmial", userPhone);
        } else {
            map.put("userPhone", userPhone);
        }
        map.put("tenantCode", tenantCode);
        List<UmUserReDomainBean> umUserList = this.userService.queryUserPage(map).getList();

        String proappCode = getProappCode(request);
        String browType=getOauthEnvCode(request);

        // The duplicate check comes before the code check. A known number therefore fails with
        // 手机号已存在 (phone already exists) whatever code was sent.
        if(null!=umUserList&&umUserList.size()>0){
            return new HtmlJsonReBean(CODE + ".loginIn.no", "手机号已存在");
        }
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,true);
        if (!(boolean) result_code.get("flag")) {
            if((boolean) result_code.get("send")){
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            }
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }


        // Without a shsettlCode, the invite is searched as shsettlUserInvite in the tenant and the
        // first matching record's shsettlCode is used. No match returns 邀请码错误 (invite code wrong).
        if (StringUtils.isBlank(shsettlCode)) {
            Map<String, Object> uinfoMap = new HashMap<String, Object>();
            uinfoMap.put("shsettlUserInvite", userinfoInvite);
            uinfoMap.put("tenantCode", tenantCode);
            SupQueryResult<ShShsettlUserReDomain> shsettlUserList = shShsettlUserService.queryShsettlUserPage(uinfoMap);
            if (null == shsettlUserList || shsettlUserList.getList().size() <= 0) {
                return new HtmlJsonReBean(CODE + ".loginIn.no", "邀请码错误");
            }
            shsettlCode = shsettlUserList.getList().get(0).getShsettlCode();
        }
        UmUserRegBean umUserRegBean = new UmUserRegBean();
        umUserRegBean.setUserinfoInvite(userinfoInvite);
        umUserRegBean.setUserinfoDiscode(shsettlCode);
        // A blank openid is stored as null rather than an empty string.
        umUserRegBean.setUserOpenid(StringUtils.isNotBlank(userOpenid)?userOpenid:null);
        if (userPhone.indexOf("@") > 0) {
            umUserRegBean.setUserEmial(userPhone);
        } else {
            umUserRegBean.setUserPhone(userPhone);
        }
        // No userName is set on this bean. The code was verified above, so null is passed to skip
        // a second check.
        HtmlJsonReBean user = saveUmuser(request, null, umUserRegBean);

        // isSuccess is not consulted here. A non-null dataObj whose text is non-blank counts as a
        // created user.
        if (null == user || null == user.getDataObj()) {
            return new HtmlJsonReBean(CODE + ".loginIn.no", "新增用户失败");
        } else {
            String userCode = user.getDataObj().toString();
            if (StringUtils.isBlank(userCode)) {
                return new HtmlJsonReBean(CODE + ".loginIn.no", "新增用户失败");
            }
        }
        // The fresh account logs in by phone or email through validateLogin, and a failure is
        // written to the login log.
        UserSession userSession = osOAuthLoginService.validateLogin(userPhone, browType, proappCode, tenantCode);
        if (null != userSession && userSession.isFlag()) {
            this.setUserSession(request, response, userSession);
            return new HtmlJsonReBean(this.getUserInfo(request));
        } else {
            this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            return new HtmlJsonReBean(CODE + ".loginIn.no", userSession.getMsg());
        }
    }

    /**
     * Registers or binds a phone using a card number, sent as userName, and a card password, sent
     * as userPwsswd. The pair must match a card in the tenant, queried with "fuzzy" set to false.
     */
    @RequestMapping(value = "saveUmuserPhoneByCards.json", name = "会员简易注册信息（手机卡券）")
    @ResponseBody
    public HtmlJsonReBean saveUmuserPhoneByCards(HttpServletRequest request, String userName, String userPhone, String userPwsswd, String code, Integer userinfoType, String userOpenid,
            String userinfoInvite, String shsettlCode) {
        // userPhone and code are optional here; only the card number and card password are
        // required.
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(userPwsswd)) {
            this.logger.error(CODE + ".saveUmuserPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        String tenantCode = this.getTenantCode(request);
        String proappCode = getProappCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fuzzy", false);
        map.put("cardpNumber", userName);
        map.put("cardpPass", userPwsswd);
        map.put("tenantCode", tenantCode);
        SupQueryResult<CdCardplistReDomain> cdCardplistList = this.cdCardplistService.queryCardplistPage(map);
        // When no card matches, the method falls through to the final 卡号或卡密错误 (card number or
        // password wrong) response.
        if (null != cdCardplistList && cdCardplistList.getList().size() > 0) {
            CdCardplistReDomain cdCardplistReDomain = cdCardplistList.getList().get(0);

            // A card whose dataState equals 7 is refused with 卡劵失效 (card invalid).
            if (cdCardplistReDomain.getDataState().equals(7)) {

                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "卡劵失效");
            }
            // With phone and code present, the code is checked and then a user whose userName is
            // the card number is looked up. Found without a phone: the phone or email and the
            // openid are written onto it. Found with a phone: 该账号已绑定手机号 (account already has a
            // phone) is returned. Not found: a new user is registered.
            if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(userPhone) && StringUtils.isNotBlank(code)) {
                Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,false);
                if (!(boolean) result_code.get("flag")) {
                    return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
                }
                Map<String, Object> umap = new HashMap<String, Object>();
                umap.put("userName", userName);
                umap.put("tenantCode", tenantCode);
                List<UmUserReDomainBean> uList = this.userService.queryUserPage(umap).getList();
                UmUserDomainBean umUserDomainBean = new UmUserDomainBean();
                if (null != uList && uList.size() > 0) {
                    UmUserReDomainBean umUserReDomainBean = uList.get(0);
                    if (StringUtils.isBlank(umUserReDomainBean.getUserPhone())) {
                        umUserDomainBean.setUserId(umUserReDomainBean.getUserId());
                        if (userPhone.indexOf("@") > 0) {
                            umUserDomainBean.setUserEmial(userPhone);
                        } else {
                            umUserDomainBean.setUserPhone(userPhone);
                        }
                        umUserDomainBean.setUserPcode(umUserReDomainBean.getUserPcode());
                        umUserDomainBean.setUserinfoCode(umUserReDomainBean.getUserinfoCode());
                        umUserDomainBean.setTenantCode(tenantCode);
                        umUserDomainBean.setUserOpenid(userOpenid);
                        // Returns the update result directly, with no login afterwards.
                        return this.userService.updateUser(umUserDomainBean);
                    }
                    return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "该账号已绑定手机号");
                } else {
                    UmUserRegBean umUserRegBean = new UmUserRegBean();
                    umUserRegBean.setUserName(userName);
                    if (userPhone.indexOf("@") > 0) {
                        umUserRegBean.setUserEmial(userPhone);
                    } else {
                        umUserRegBean.setUserPhone(userPhone);
                    }
                    umUserRegBean.setUserPwsswd(userPwsswd);
                    umUserRegBean.setUserinfoType(userinfoType);
                    umUserRegBean.setUserOpenid(userOpenid);
                    umUserRegBean.setUserinfoInvite(userinfoInvite);
                    umUserRegBean.setUserinfoDiscode(shsettlCode);
                    // The code is passed again, so saveUmuserStr runs its check under business
                    // type "0" before saving.
                    return saveUmuser(request, code, umUserRegBean);
                }

            } else {
                // Without phone or code, the user is registered from the card alone. userPhone may
                // be null here, hence the null guard before indexOf; a null then goes in as the
                // phone, and saveUmuserStr skips the code check because host is blank.
                UmUserRegBean umUserRegBean = new UmUserRegBean();
                umUserRegBean.setUserName(userName);
                if (null != userPhone && userPhone.indexOf("@") > 0) {
                    umUserRegBean.setUserEmial(userPhone);
                } else {
                    umUserRegBean.setUserPhone(userPhone);
                }
                umUserRegBean.setUserPwsswd(userPwsswd);
                umUserRegBean.setUserinfoType(userinfoType);
                umUserRegBean.setUserOpenid(userOpenid);
                umUserRegBean.setUserinfoInvite(userinfoInvite);
                umUserRegBean.setUserinfoDiscode(shsettlCode);
                return saveUmuser(request, code, umUserRegBean);
            }

        }
        return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "卡号或卡密错误");
    }
    /**
     * Verification-code login that registers on first use. Once the code passes, an existing phone
     * or email account is logged in directly; otherwise a new account is saved and then logged in.
     */
    @RequestMapping(value = "saveUmuserPhoneVCode.json", name = "会员验证码注册并登陆（手机）")
    @ResponseBody
    public HtmlJsonReBean saveUmuserPhoneVCode(HttpServletRequest request, HttpServletResponse response, String userName, String userPhone, String code, String userNickname,
            Integer userinfoType, String userOpenid, String userinfoInvite, String shsettlCode) {
        // Only the phone or email and the code are required. A missing userName reaches the
        // registration bean as null.
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) ) {
            this.logger.error(CODE + ".saveUmuserPhoneVCode", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
        }
        String tenantCode = this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        if (userPhone.indexOf("@") > 0) {
            map.put("userEmial", userPhone);
        } else {
            map.put("userPhone", userPhone);
        }
        map.put("tenantCode", tenantCode);
        List<UmUserReDomainBean> umUserList = this.userService.queryUserPage(map).getList();

        String proappCode = getProappCode(request);
        // The browser type is derived from the User-Agent header through BrowTypeUtil rather than
        // from getOauthEnvCode.
        String browType=BrowTypeUtil.getBrowType(request.getHeader("User-Agent"));

        // The last argument is false, so no "send" entry is read and nothing is written to the
        // login log when this check fails.
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,false);
        if (!(boolean) result_code.get("flag")) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }
        if(null!=umUserList&&umUserList.size()>0){
            String tginfoCode = this.getTginfoCode(request);
            // Known accounts log in through validateLoginMap with the tginfo code. Their failure
            // message is returned under ERRORCODE rather than a CODE-suffixed key.
            UserSession userSession = osOAuthLoginService.validateLoginMap(userPhone, "", browType, proappCode, tginfoCode, tenantCode, null);
            if (null != userSession && userSession.isFlag()) {
                this.setUserSession(request, response, userSession);
                return new HtmlJsonReBean(this.getUserInfo(request));
            } else {
                this.sendLoginLog(request, userPhone, tenantCode, proappCode);
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, userSession.getMsg());
            }
        }


        UmUserRegBean umUserRegBean = new UmUserRegBean();
        umUserRegBean.setUserName(userName);
        if (userPhone.indexOf("@") > 0) {
            umUserRegBean.setUserEmial(userPhone);
        } else {
            umUserRegBean.setUserPhone(userPhone);
        }
        umUserRegBean.setUserNickname(userNickname);
        umUserRegBean.setUserinfoType(userinfoType);
        umUserRegBean.setUserOpenid(userOpenid);
        umUserRegBean.setUserinfoInvite(userinfoInvite);
        umUserRegBean.setUserinfoDiscode(shsettlCode);
        // The code is passed here too, so saveUmuserStr runs checkExecuteRandomValidity once more
        // under type "0" before saving.
        HtmlJsonReBean user = saveUmuser(request, code, umUserRegBean);
        if (null == user || null == user.getDataObj()) {
            return new HtmlJsonReBean(CODE + ".loginIn.no", "新增用户失败");
        }

        String userCode = user.getDataObj().toString();
        if (StringUtils.isBlank(userCode)) {
            return new HtmlJsonReBean(CODE + ".loginIn.no", "新增用户失败");
        }

        // New accounts log in through validateLogin by phone or email, as in the other
        // registration flows.
        UserSession userSession = osOAuthLoginService.validateLogin(userPhone, browType, proappCode, tenantCode);
        if (null != userSession && userSession.isFlag()) {
            this.setUserSession(request, response, userSession);
            return new HtmlJsonReBean(this.getUserInfo(request));
        } else {
            this.sendLoginLog(request, userPhone, tenantCode, proappCode);
            return new HtmlJsonReBean(CODE + ".loginIn.no", userSession.getMsg());
        }
    }

    /**
     * Records a failed login attempt. The login name, a phone or email, fills both userCode and
     * userName, alongside the client IP, the proapp code and the tenant. An exception from the
     * save is caught, so it cannot replace the error response the caller is about to return.
     */
    private void sendLoginLog(HttpServletRequest request, String loginName, String tenantCode, String proappCode) {
        UmUserlogininfoDomainBean umUserlogininfoDomainBean = new UmUserlogininfoDomainBean();
        umUserlogininfoDomainBean.setAppmanageIcode(proappCode);
        umUserlogininfoDomainBean.setLoginIp(this.getClientIp(request));
        umUserlogininfoDomainBean.setTenantCode(tenantCode);
        umUserlogininfoDomainBean.setUserCode(loginName);
        umUserlogininfoDomainBean.setUserName(loginName);
        try {
            userLogininfoService.saveUserlogininfo(umUserlogininfoDomainBean);
        } catch (Exception e) {
            // 登录日志保存失败时忽略
        }
    }

    /**
     * 密码修改
     *
     * @param request
     * @param userPhone     手机号
     * @param userPwsswd    新密码
     * @param code        验证码
     * @param type       验证码业务类型，为空时为0
     * @return
     */
    @RequestMapping(value = "updateUmuserPw.json", name = "修改密码")
    @ResponseBody
    public HtmlJsonReBean updateUmuserPw(HttpServletRequest request, String userPhone, String userPwsswd, String code, String type) {
        // Phone, new password and code are all required. type selects the business type of the
        // code and defaults to "0" when blank.
        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(userPwsswd) || StringUtils.isBlank(code)) {
            this.logger.error(CODE + ".updateUmuserPw", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        String tenantCode = this.getTenantCode(request);
        String proappCode=getProappCode(request);
        String businessType = "0";
        if (StringUtils.isNotBlank(type)) {
            businessType = type;
        }
        // The code is checked before the user is looked up. An unknown phone with a valid code
        // therefore ends with 用户不存在 (user does not exist).
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity(businessType, userPhone, code,proappCode,tenantCode,false);
        if (!(boolean) result_code.get("flag")) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }
        UmUserReDomainBean umUserReDomainBean = this.userService.getUserByUserPhone(userPhone, tenantCode);
        if (null == umUserReDomainBean) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "用户不存在");
        }
        // The password is changed by user id, taken from the user found for this phone in this
        // tenant.
        return this.userService.updateUserPwsswd(umUserReDomainBean.getUserId(), userPwsswd);
    }

    /**
	 * 发送短信
	 *
	 * @param request
	 * @param userPhone 手机号
	 * @return
	 */
	@RequestMapping(value = "sendPhone.json", name = "发送短信")
	@ResponseBody
	public HtmlJsonReBean sendPhone(HttpServletRequest request, String  userPhone, String code) {
		// Only a blank phone is rejected; the format of the number is not checked in this
		// controller.
		if (StringUtils.isBlank(userPhone) ) {
			this.logger.error(CODE + ".sendPhone", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
		}

		String tenantCode = this.getTenantCode(request);
        String proappCode = this.getProappCode(request);

        // Creates a code of business type "0" for the phone, the type that the registration and
        // login checks validate against.
        Map<String,Object> result = rdRandomListService.createRandom("0", userPhone, proappCode, tenantCode);

		// When "flag" is false, the raw result is logged at info level and the client gets a
		// generic "code expired, request a new one" message.
		if ((boolean) result.get("flag")) {
			return new HtmlJsonReBean();
		} else {
			this.logger.info(CODE + ".sendPhone.result", result);
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "验证码已失效，请重新获取");
		}

	}
	/**
	 * 发送邮箱
	 *
	 * @param request
	 * @param userEmail 邮箱
	 * @return
	 */
	@RequestMapping(value = "sendEmail.json", name = "发送邮箱")
	@ResponseBody
	public HtmlJsonReBean sendEmail(HttpServletRequest request, String  userEmail) {
		if (StringUtils.isBlank(userEmail) ) {
			this.logger.error(CODE + ".sendPhone", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
		}

		String tenantCode = this.getTenantCode(request);
        String proappCode = this.getProappCode(request);

        // Email codes use business type "4", the type checkUserEmail validates against.
        Map<String,Object> result = rdRandomListService.createRandom("4", userEmail, proappCode, tenantCode);
		// A false "flag" is logged at error level, unlike sendPhone, and returns the same "code
		// expired" message.
		if ((boolean) result.get("flag")) {
			return new HtmlJsonReBean();
		} else {
			this.logger.error(CODE + ".sendPhone.result", result);
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "验证码已失效，请重新获取");
		}

	}

    /**
     * 邮箱验证码校验
     *
     * @param request
     * @param userEmail
     * @param code
     *        验证码
     * @return
     */
    @RequestMapping(value = "checkUserEmail.json", name = "校验邮箱验证码")
    @ResponseBody
    public HtmlJsonReBean checkUserEmail(HttpServletRequest request, String userEmail, String code) {
        // Both the email and the code must be non-blank before the check runs.
        if (StringUtils.isBlank(userEmail) || StringUtils.isBlank(code)) {
            this.logger.error(CODE + ".checkVerificationMa", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        String tenantCode = this.getTenantCode(request);
        String proappCode = getProappCode(request);
        Map<String, Object> result_code;
        // Checks the code directly with executeRandomValidity under type "4". Any exception from
        // the check becomes the "code expired" message, and a false "flag" becomes 验证码输入错误 (code
        // entered wrong).
        try {
            result_code =
                rdRandomListService.executeRandomValidity("4", userEmail, code, proappCode,tenantCode);
        }catch (Exception e){
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "验证码已失效，请重新获取");
        }
        if (!(boolean) result_code.get("flag")) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "验证码输入错误");
        }
        return new HtmlJsonReBean();
    }

	@RequestMapping("getVerCode.img")
	@ResponseBody
	public void getVerCode(HttpServletRequest request, HttpServletResponse response) {
		// Image captcha. A type "2" code keyed by the client's remote address is created, and its
		// text is taken from the result's "message" entry.
		String tenantCode = this.getTenantCode(request);
		String verCode = "";

		String proappCode = getProappCode(request);

		// Because the key is the remote address, clients behind one address share the same key.
		Map<String,Object> result = rdRandomListService.createRandom("2", request.getRemoteAddr(), proappCode, tenantCode);

		if ((boolean) result.get("flag")) {
 			// The no-cache headers and an Expires date in the past make browsers fetch a new image
 			// on every load.
 			response.setHeader("Content-Type", "image/jpeg");
			response.setDateHeader("Expires", -1);
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			verCode = (String) result.get("message");
			// VerifyImgUtils draws the code text into a BufferedImage, which is written to the
			// response as JPEG.
			VerifyImgUtils v = new VerifyImgUtils(verCode);
			BufferedImage bufferedImage = v.getBuffImg();

			try {
				// The method returns void, so the image bytes form the whole body. A write failure
				// is only logged.
				ImageIO.write(bufferedImage, "jpg", response.getOutputStream());
			} catch (IOException e) {
				this.logger.error(CODE + ".getVerCode.write", e);
			}
		} else {
            // When creation fails, nothing is written to the body; only an error is logged.
            this.logger.error(CODE + ".getVerCode.err", "验证码已失效，请重新获取");
		}

	}

	@RequestMapping(value = "checkUserReg.json", name = "检验用户是否注册")
	@ResponseBody
	public HtmlJsonReBean checkUserReg(HttpServletRequest request, String userName) {
		// Only null is rejected; an empty userName still runs the query.
		if (null == userName) {
			this.logger.error(CODE + ".checkUserReg", "param is null");
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("tenantCode", this.getTenantCode(request));
		SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = this.userService.queryUserPage(map);
		// Any existing user with that name in the tenant returns ERRORCODE with 用户已经注册 (already
		// registered); no match returns a default bean.
		if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
			return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "用户已经注册");
		}
		return new HtmlJsonReBean();
	}

	@RequestMapping(value = "checkUserinfoCompnameReg.json", name = "检验公司名是否注册")
	@ResponseBody
	public HtmlJsonReBean checkUserinfoCompnameReg(HttpServletRequest request, String userinfoCompname) {
		// Delegates the company-name check to userBaseService for the request's tenant.
		return this.userBaseService.checkUserinfoCompname(this.getTenantCode(request), userinfoCompname);

	}

	@RequestMapping(value = "checkUserPhone.json", name = "检验用户手机号是否注册")
	@ResponseBody
	public HtmlJsonReBean checkUserPhone(HttpServletRequest request, String userPhone) {
		// checkUserPhoneNew also receives the proapp code. The overload mapped to
		// checkUserPhoneByTenant.json calls checkUserPhone with a caller-supplied tenant instead.
		return this.userBaseService.checkUserPhoneNew(this.getTenantCode(request), userPhone, getProappCode(request));

	}
    @RequestMapping(value = "checkUserPhoneGetUser.json", name = "检验用户手机号是否注册，并返回user信息")
    @ResponseBody
    public HtmlJsonReBean checkUserPhoneGetUser(HttpServletRequest request, String userPhone) {
        // A found user is returned inside an ERRORCODE bean with 手机号已存在 (phone exists), so callers
        // treat "found" as the error case. No match returns a default bean.
        String tenantCode=this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userPhone", userPhone);
        map.put("tenantCode", tenantCode);
        SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = this.userService.queryUserPage(map);
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            // userPwsswd is cleared on the returned user before it is placed in the response.
            umUserReDomainBeanList.getList().get(0).setUserPwsswd(null);
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "手机号已存在",umUserReDomainBeanList.getList().get(0));
        }
        return new HtmlJsonReBean();
    }
    @RequestMapping(value = "checkUserPhoneGetUserInfo.json", name = "检验用户手机号是否注册，并返回userInfo信息")
    @ResponseBody
    public HtmlJsonReBean checkUserPhoneGetUserInfo(HttpServletRequest request, String userPhone) {
        String tenantCode=this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userPhone", userPhone);
        map.put("tenantCode", tenantCode);
        SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = this.userService.queryUserPage(map);
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            UmUserReDomainBean umUserReDomainBean=umUserReDomainBeanList.getList().get(0);
            UmUserinfoReDomainBean umUserinfoReDomainBean=userService.getUserinfoByCode(umUserReDomainBean.getUserPcode(),tenantCode);
            if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "手机已存在",umUserinfoReDomainBean);
            }
            return new HtmlJsonReBean();

        }
        return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "用户不存在");
    }
    @RequestMapping(value = "checkUserPhoneByTenant.json", name = "检验用户手机号是否注册")
    @ResponseBody
    public HtmlJsonReBean checkUserPhone(HttpServletRequest request, String tenantCode, String userPhone) {
        return this.userBaseService.checkUserPhone(tenantCode, userPhone);
    }

	 /**
	  * Dealer registration. The phone doubles as the user name, userinfoQuality is MemQua.DEALER's
	  * code and autoCheck is false. Province, city and area codes and names are copied onto the
	  * bean.
	  */
	 @RequestMapping(value = "saveUserPhoneForToB.json", name = "会员注册信息--经销商")
	    @ResponseBody
	    public HtmlJsonReBean saveUserPhoneForToB(HttpServletRequest request, Integer userinfoType, String userRelname, String provinceCode, String cityCode, String areaCode,
	            String userPhone, String userPwsswd, String code, String provinceName, String cityName, String areaName,String userName,String userinfoInvite,  String shsettlCode,String userOpenid,String userUnionid) {
	        // Phone, userinfoType, code, userRelname and userPwsswd are required. The userName
	        // parameter is not copied; the phone is used as the name instead.
	        if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(userinfoType) || StringUtils.isBlank(code) || StringUtils.isBlank(userRelname) || StringUtils.isBlank(userPwsswd)) {
	            this.logger.error(CODE + ".saveUserPhoneForToB", "param is null");
	            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
	        }
	        String tenantCode = this.getTenantCode(request);
	        UmUserRegBean umUserReg = new UmUserRegBean();
	        umUserReg.setUserName(userPhone);
	        umUserReg.setUserinfoType(userinfoType);

	        if (userPhone.indexOf("@") > 0) {
	            umUserReg.setUserEmial(userPhone);
	        } else {
	            umUserReg.setUserPhone(userPhone);
	        }
	        umUserReg.setUserPwsswd(userPwsswd);
	        umUserReg.setUserUnionid(userUnionid);
	        umUserReg.setUserOpenid(userOpenid);
	        umUserReg.setUserRelname(userRelname);
	        umUserReg.setTenantCode(tenantCode);
	        umUserReg.setUserinfoQuality(MemQua.DEALER.getCode());
	        umUserReg.setProvinceCode(provinceCode);
	        umUserReg.setCityCode(cityCode);
	        umUserReg.setAreaCode(areaCode);
	        umUserReg.setProvinceName(provinceName);
	        umUserReg.setCityName(cityName);
	        umUserReg.setAreaName(areaName);
	        umUserReg.setUserinfoInvite(userinfoInvite);
	        umUserReg.setUserinfoDiscode(shsettlCode);
	        umUserReg.setAutoCheck(false);
	        // saveUmuserStr sets the tenant again with the same value and checks the code under
	        // type "0" before saving.
	        return saveUmuserStr(request, code, umUserReg,"0");
	    }

   public static void main(String[] args){
      String s= "someone@mail.example";
     System.out.println(s.indexOf("@"));
   }
   /**
    * Dealer variant of saveUmuserPhoneByWX. There is no unionid, and a given userName is kept
    * unchanged. Success of the update is judged by getSysRecode equalling SUCCESSCODE, and new
    * accounts get DEALER quality with autoCheck false.
    */
   @RequestMapping(value = "saveBindingUmuserPhone.json", name = "经销商端绑定手机（微信）")
   @ResponseBody
   public HtmlJsonReBean saveBindingUmuserPhone(HttpServletRequest request, HttpServletResponse response, String userName, String userPhone, String code, Integer userinfoType, String userOpenid,
                                      String userinfoInvite, String shsettlCode) {
       if (StringUtils.isBlank(userPhone) || StringUtils.isBlank(code) || StringUtils.isBlank(userOpenid)) {
           this.logger.error(CODE + ".saveBindingUmuserPhone", "param is null");
           return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "param is null");
       }
       // A blank name falls back to the phone, which has already passed the blank check above.
       if (StringUtils.isBlank(userName)) {
           userName = StringUtils.isBlank(userPhone) ? userOpenid : userPhone;
       }
       String tenantCode = this.getTenantCode(request);

       Map<String, Object> map = new HashMap<String, Object>();
       if (userPhone.indexOf("@") > 0) {
           map.put("userEmial", userPhone);
       } else {
           map.put("userPhone", userPhone);
       }
       map.put("tenantCode", tenantCode);
       List<UmUserReDomainBean> umUserList = this.userService.queryUserPage(map).getList();

       String proappCode = getProappCode(request);
       String browType=getOauthEnvCode(request);

       // Passing true means a "send" entry is read on failure, and a true value writes the attempt
       // to the login log.
       Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,true);
       if (!(boolean) result_code.get("flag")) {
           if((boolean) result_code.get("send")){
               this.sendLoginLog(request, userPhone, tenantCode, proappCode);
           }
           return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
       }

       // 手机号存在
       if (ListUtil.isNotEmpty(umUserList)) {

           // Updates the first matching account with the openid, name and contact value, keeping
           // its user id and userPcode.
           UmUserReDomainBean umUserReDomainBean = umUserList.get(0);
           UmUserDomainBean umUserDomainBean = new UmUserDomainBean();
           umUserDomainBean.setUserId(umUserReDomainBean.getUserId());
           umUserDomainBean.setUserOpenid(userOpenid);
           umUserDomainBean.setUserName(userName);
           if (StringUtils.isNotBlank(userPhone)) {
               if (userPhone.indexOf("@") > 0) {
                   umUserDomainBean.setUserEmial(userPhone);
               } else {
                   umUserDomainBean.setUserPhone(userPhone);
               }
           }
           umUserDomainBean.setUserPcode(umUserReDomainBean.getUserPcode());
           umUserDomainBean.setTenantCode(tenantCode);
           HtmlJsonReBean user = this.userService.updateUser(umUserDomainBean);
           if (null == user) {
               return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.user", "");
           } else if (!user.getSysRecode().equals(HtmlJsonReBean.SUCCESSCODE)) {
               return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.userex", user.getMsg());
           }

           String tginfoCode = this.getTginfoCode(request);
           UserSession userSession = osOAuthLoginService.validateLoginMap(userPhone, "", browType, proappCode, tginfoCode, tenantCode, null);
           if (null != userSession && userSession.isFlag()) {
               this.setUserSession(request, response, userSession);
               return new HtmlJsonReBean(this.getUserInfo(request));
           } else {
               this.sendLoginLog(request, userPhone, tenantCode, proappCode);
               return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.no2", userSession.getMsg());
           }
       } else  {
           // Both branches build the same dealer bean with invite and shsettlCode copied; they
           // differ only in the order of the setters and in the error keys ".user" and ".user3".
           if (!StringUtils.isBlank(userinfoInvite)) {
               UmUserRegBean umUserRegBean = new UmUserRegBean();
               umUserRegBean.setUserName(userName);
               if (userPhone.indexOf("@") > 0) {
                   umUserRegBean.setUserEmial(userPhone);
               } else {
                   umUserRegBean.setUserPhone(userPhone);
               }
               umUserRegBean.setUserinfoType(userinfoType);
               umUserRegBean.setUserOpenid(userOpenid);
               umUserRegBean.setUserinfoQuality(MemQua.DEALER.getCode());
               umUserRegBean.setUserinfoInvite(userinfoInvite);
               umUserRegBean.setUserinfoDiscode(shsettlCode);
               umUserRegBean.setAutoCheck(false);
               // Passing a null code skips the check inside saveUmuserStr, since the code was
               // verified above.
               HtmlJsonReBean user = saveUmuser(request, null, umUserRegBean);
               if (null == user || !user.isSuccess() || null == user.getDataObj()) {
                   return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.user", "新增用户失败");
               }
               String userCode = user.getDataObj().toString();
               if (StringUtils.isBlank(userCode)) {
                   return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.userCode", "新增用户失败");
               }
           } else {
               UmUserRegBean umUserRegBean = new UmUserRegBean();
               umUserRegBean.setUserName(userName);
               if (userPhone.indexOf("@") > 0) {
                   umUserRegBean.setUserEmial(userPhone);
               } else {
                   umUserRegBean.setUserPhone(userPhone);
               }
               umUserRegBean.setUserinfoType(userinfoType);
               umUserRegBean.setUserOpenid(userOpenid);
               umUserRegBean.setUserinfoInvite(userinfoInvite);
               umUserRegBean.setUserinfoQuality(MemQua.DEALER.getCode());
               umUserRegBean.setUserinfoDiscode(shsettlCode);
               umUserRegBean.setAutoCheck(false);
               HtmlJsonReBean user = saveUmuser(request, null, umUserRegBean);
               if (null == user || !user.isSuccess() || null == user.getDataObj()) {
                   return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.user3", "新增用户失败");
               }
               String userCode = user.getDataObj().toString();
               if (StringUtils.isBlank(userCode)) {
                   return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.userCode", "新增用户失败");
               }
           }

       }

       // New dealer accounts log in through validateLogin by phone, and a failure is written to
       // the login log.
       UserSession userSession = osOAuthLoginService.validateLogin(userPhone, browType, proappCode, tenantCode);
       if (null != userSession && userSession.isFlag()) {
           this.setUserSession(request, response, userSession);
           return new HtmlJsonReBean(this.getUserInfo(request));
       } else {
           this.sendLoginLog(request, userPhone, tenantCode, proappCode);
           return new HtmlJsonReBean(CODE + ".saveBindingUmuserPhone.userSession1", userSession.getMsg());
       }
   }

    /**
     * Registration for the bidding side. The phone, user name and name or company name must each
     * be unused in the tenant before the code is checked. The user is then saved with memo
     * "agCode" and synced with sendUserBigData. Merchants additionally get a shop record and, when
     * environments are listed, tginfo records.
     */
    @RequestMapping(value = "saveUserForAG.json", name = "会员注册信息--竞价")
    @ResponseBody
    public HtmlJsonReBean saveUserForAG(HttpServletRequest request, String code,UmUserDomainBean umUserDomainBean) {
        if (null == umUserDomainBean ||  StringUtils.isBlank(code)) {
            return new HtmlJsonReBean(CODE + ".saveUserForAG", "参数为空");
        }
        String tenantCode = this.getTenantCode(request);
        String userPhone=umUserDomainBean.getUserPhone();

        Map<String, Object> map = new HashMap<String, Object>();
        // The uniqueness checks reuse one map. tenantCode stays, while the searched key is swapped
        // from userinfoPhone to userName to userinfoCompname.
        map.put("userinfoPhone",userPhone);
        map.put("tenantCode", tenantCode);
        List<UmUserinfoReDomainBean> umUserList = this.userService.queryUserinfoPage(map).getList();
        if (ListUtil.isNotEmpty(umUserList)) {
            return new HtmlJsonReBean(CODE + ".loginIn.no", "手机号已存在");
        }
        map.remove("userinfoPhone");
        String userName=umUserDomainBean.getUserName();
        map.put("userName",userName);
        List<UmUserReDomainBean> userList = this.userService.queryUserPage(map).getList();
        if (ListUtil.isNotEmpty(userList)) {
            return new HtmlJsonReBean(CODE + ".loginIn.no", "用户名已存在");
        }
        map.remove("userName");
        // userRelname is searched as userinfoCompname. With userinfoType 1 a match gives 姓名已存在
        // (name exists); with 2 it gives 公司名已存在 (company name exists); other types continue past
        // this check.
        String userinfoCompname=umUserDomainBean.getUserRelname();
        map.put("userinfoCompname",userinfoCompname);
        umUserList=userService.queryUserinfoPage(map).getList();
        if(ListUtil.isNotEmpty(umUserList)){
            if(umUserDomainBean.getUserinfoType() == 1){
                return new HtmlJsonReBean(CODE + ".loginIn.no", "姓名已存在");
            }else if(umUserDomainBean.getUserinfoType() == 2){
                return new HtmlJsonReBean(CODE + ".loginIn.no", "公司名已存在");
            }
        }
        String proappCode=getProappCode(request);
        // The code is checked only after all three uniqueness checks pass, against the phone under
        // type "0".
        Map<String, Object> result_code = userBaseService.checkExecuteRandomValidity("0", userPhone, code,proappCode,tenantCode,false);
        if (!(boolean) result_code.get("flag")) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, result_code.get("message").toString());
        }
        UmUserRegBean umUserRegBean=new UmUserRegBean();
        umUserRegBean.setUserName(umUserDomainBean.getUserName());
        umUserRegBean.setUserRelname(umUserDomainBean.getUserRelname());
        umUserRegBean.setUserPhone(umUserDomainBean.getUserPhone());
        umUserRegBean.setUserinfoType(umUserDomainBean.getUserinfoType());
        umUserRegBean.setTenantCode(tenantCode);
        umUserRegBean.setMemo("agCode");
        umUserRegBean.setUserinfoQuality(umUserDomainBean.getUserinfoQuality());
        umUserRegBean.setUserinfoInvite(umUserDomainBean.getUserinfoInvite());
        umUserRegBean.setUserinfoDiscode(umUserDomainBean.getUserinfoDiscode());
        umUserRegBean.setUserPwsswd(umUserDomainBean.getUserPwsswd());
        // Saved directly through userBaseService.saveUmuser, skipping the helper's code check. A
        // null bean or a null dataObj returns ERRORCODE "null".
        HtmlJsonReBean htmlJsonReBean = userBaseService.saveUmuser(umUserRegBean);
        if (null == htmlJsonReBean||null==htmlJsonReBean.getDataObj()) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // sendUserBigData runs before the merchant steps, using the original domain bean.
        userBaseService.sendUserBigData(umUserDomainBean);

        // For quality "merchant", dataObj, the new userinfo code, is reused as the shop's
        // memberCode and as both shop URLs. The shop name is userRelname, while memberName is
        // userinfoCompname.
        if("merchant".equals(umUserDomainBean.getUserinfoQuality())){
            String userinfoCode=htmlJsonReBean.getDataObj().toString();
            ScShopdeauDomain scShopdeDomain=new ScShopdeauDomain();
            scShopdeDomain.setShopdeName(userinfoCompname);
            scShopdeDomain.setMemberName(umUserDomainBean.getUserinfoCompname());
            scShopdeDomain.setMemberCode(String.valueOf(htmlJsonReBean.getDataObj()));
            scShopdeDomain.setShopdeCompanyurl(String.valueOf(htmlJsonReBean.getDataObj()));
            scShopdeDomain.setShopdeExchangeurl(String.valueOf(htmlJsonReBean.getDataObj()));
            scShopdeDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean shopde= this.scShopdeService.saveShopdeau(scShopdeDomain);
            // A null shop result and a non-SUCCESSCODE result both return 添加公司失败 (adding company
            // failed), after the user has already been saved.
            if (null == shopde) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "添加公司失败");
            } else if (!shopde.getSysRecode().equals(HtmlJsonReBean.SUCCESSCODE)) {
                return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "添加公司失败");
            }
            List<TmProappEnvReDomain> proappEnvList=umUserDomainBean.getTmProappEnvList();
            if(null!=proappEnvList&&proappEnvList.size()>0){
                // Merchants with environments listed get the result of the tginfo batch save
                // instead of the user save result.
                return saveMerchantAndTginfo(tenantCode,proappEnvList,umUserDomainBean,userinfoCode);
            }

        }
        return htmlJsonReBean;
    }

    /**
     * Builds a registration review view for one userinfo. It attaches the first apply record, the
     * modify-audit state taken from apply type "2", and the linked user with userPwsswd cleared. A
     * blank userinfoCode returns null.
     */
    @RequestMapping(value = "queryUserInfoByCode.json", name = "注册信息验证")
    @ResponseBody
    public UmUserinfoReDomainBean queryUserInfoByCode(HttpServletRequest request,String userinfoCode,String userinfoapplyCode){
        if(StringUtils.isEmpty(userinfoCode)){
            return null;
        }
        UmUserinfoReDomainBean userinfoByCode = userService.getUserinfoByCode(userinfoCode,this.getTenantCode(request));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tenantCode", this.getTenantCode(request));
        // The first apply record found for the fetched userinfo's tenant and code is attached as
        // its apply domain.
        SupQueryResult<UmUserinfoapplyReDomain> umUserinfoapplyReDomainSupQueryResult = userService.queryUserinfoapplyPage(getQueryMapParam("tenantCode,userinfoCode", userinfoByCode.getTenantCode(), userinfoByCode.getUserinfoCode()));
        if (ListUtil.isNotEmpty(umUserinfoapplyReDomainSupQueryResult.getList())) {
            userinfoByCode.setUmUserinfoapplyDomain(umUserinfoapplyReDomainSupQueryResult.getList().get(0));
        }
        String applyMsg="";
        // The register audit state is set to "0" unconditionally. The modify audit starts as null
        // and is then set from the first type "2" apply record.
        userinfoByCode.setCheckRegisterAudit("0");
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("tenantCode", this.getTenantCode(request));
        map1.put("userinfoCode", userinfoCode);
        map1.put("userinfoapplyType","2");
        SupQueryResult<UmUserinfoapplyReDomain> umUserinfoapplyResult = this.userService.queryUserinfoapplyPage(map1);
        userinfoByCode.setCheckModifyAudit(null);
        if(ListUtil.isNotEmpty(umUserinfoapplyResult.getList())){
            // dataState 0 maps to "0" and 1 to "1", both with an empty message. dataState 2 maps
            // to "2" and puts that apply's memo into the userinfo's memo.
            int dataState=umUserinfoapplyResult.getList().get(0).getDataState();
            if(0==dataState){
                userinfoByCode.setCheckModifyAudit("0");
                applyMsg="";
            }
            if(1==dataState){
                userinfoByCode.setCheckModifyAudit("1");
                applyMsg="";
            }
            if(2==dataState){
                applyMsg=umUserinfoapplyResult.getList().get(0).getMemo();
                userinfoByCode.setCheckModifyAudit("2");
            }
        }
        userinfoByCode.setMemo(applyMsg);

        // The user query ends up filtered by tenantCode, userinfoapplyCode and userPcode equal to
        // userinfoCode. userinfoCode is removed right after being put, and userinfoapplyType was
        // never in this map.
        map.put("userinfoapplyCode", userinfoapplyCode);
        map.put("userinfoCode", userinfoCode);
        map.remove("userinfoapplyType");
        map.remove("userinfoCode");
        map.put("userPcode", userinfoCode);
        SupQueryResult<UmUserReDomainBean> umUserReDomainResult = this.userService.queryUserPage(map);
        if(ListUtil.isNotEmpty(umUserReDomainResult.getList())){
            // userPwsswd is cleared on the linked user before it is attached to the response.
            umUserReDomainResult.getList().get(0).setUserPwsswd(null);
            userinfoByCode.setUmUserReDomainBean(umUserReDomainResult.getList().get(0));
        }
        return userinfoByCode;
    }
    @RequestMapping(value = "queryUserInfoApplyByPhone.json", name = "获取用户申请资质信息")
    @ResponseBody
    public UmUserinfoReDomainBean queryUserInfoByPhone(HttpServletRequest request, String userPhone,String qualityCode) {
        if (StringUtils.isEmpty(userPhone)) {
            return null;
        }
        String tenantCode = this.getTenantCode(request);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userinfoPhone", userPhone);
        map.put("tenantCode", tenantCode);
        List<UmUserinfoReDomainBean> umUserList = this.userService.queryUserinfoPage(map).getList();
        if(ListUtil.isEmpty(umUserList)) return null;

        UmUserinfoReDomainBean umUserinfoReDomainBean= umUserList.get(0);
        map=new HashMap<String, Object>();
        map.put("tenantCode", tenantCode);
        if(StringUtils.isNotBlank(qualityCode)) {
            map.put("qualityCode", qualityCode);
        }
        map.put("userinfoCode",umUserList.get(0).getUserinfoCode());
        map.put("order",true);
        SupQueryResult<UmUserinfoapplyReDomain> qlist=this.userService.queryUserinfoapplyPage(map);
        if(null==qlist|| !ListUtil.isNotEmpty(qlist.getList())){
            return umUserinfoReDomainBean;
        }

        umUserinfoReDomainBean.setUmUserinfoapplyDomain(qlist.getList().get(0));
        return umUserinfoReDomainBean;
    }
    @RequestMapping(value = "queryUserinfoapplyPage.json", name = "查询竞价服务升级卖家资质列表")
    @ResponseBody
    public SupQueryResult<UmUserinfoapplyReDomain> queryUserinfoapplyPage(HttpServletRequest request){
        // Passes the map that assemMapParam builds from the request straight into the apply query.
        Map<String, Object> map = assemMapParam(request);
        return this.userService.queryUserinfoapplyPage(map);
    }


    /**
     * Creates one tginfo record per listed environment for a new merchant and saves them all in
     * one batch through userService.saveTginfoBatch.
     */
    private HtmlJsonReBean saveMerchantAndTginfo(String tenantCode,List<TmProappEnvReDomain> proappEnvList,UmUserDomainBean umUserDomainBean,String userinfoCode){

            String cachekey="TmProapp-ProappCode";
            // The cached map under "TmProapp-ProappCode" is keyed by proappCode + "-" +
            // tenantCode; for example, proappCode "P1" and tenant "T1" give the key "P1-T1".
            Map<String,String> proappmap= SupDisUtil.getMapAll(cachekey);
            List<CmsTginfoDomain> cmsTginfoList=new ArrayList<>();
            for(TmProappEnvReDomain tmProappEnvReDomain:proappEnvList) {
                CmsTginfoDomain cmsTginfoDomain = new CmsTginfoDomain();
                cmsTginfoDomain.setOauthEnvCode(proappmap.get(tmProappEnvReDomain.getProappCode()+"-"+tenantCode));
                // When the tenant key gives a blank value, the same proappCode joined with the
                // fixed code written in the source is looked up instead.
                if(StringUtils.isBlank(proappmap.get(tmProappEnvReDomain.getProappCode()+"-"+tenantCode))) {
                    cmsTginfoDomain.setOauthEnvCode(proappmap.get(tmProappEnvReDomain.getProappCode()+"-"+"00000000"));
                }
                // Each record starts with opbill state 0 and tginfo type 1. It is named after the
                // company name and owned by the new userinfo code.
                cmsTginfoDomain.setDataOpbillstate(0);
                cmsTginfoDomain.setTginfoType(1);
                cmsTginfoDomain.setProappCode(tmProappEnvReDomain.getProappCode());
                cmsTginfoDomain.setTginfoName(umUserDomainBean.getUserinfoCompname());
                // Both URLs are tginfoExchangeurl + "." + proappEnvDomain, so "shop" and
                // "example.com" give "shop.example.com".
                cmsTginfoDomain.setTginfoCompanyurl(tmProappEnvReDomain.getTginfoExchangeurl()+"."+tmProappEnvReDomain.getProappEnvDomain());
                cmsTginfoDomain.setTginfoExchangeurl(tmProappEnvReDomain.getTginfoExchangeurl()+"."+tmProappEnvReDomain.getProappEnvDomain());
                cmsTginfoDomain.setMemberCode(userinfoCode);
                cmsTginfoDomain.setMemberName(umUserDomainBean.getUserinfoCompname());
                cmsTginfoDomain.setTenantCode(tenantCode);
                cmsTginfoList.add(cmsTginfoDomain);
            }
        return this.userService.saveTginfoBatch(cmsTginfoList);
    }
}
