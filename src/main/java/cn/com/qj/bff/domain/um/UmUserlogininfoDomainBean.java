/*
 * Login record sent under the key umUserlogininfoDomainBean to um.userlogininfo.saveUserlogininfo,
 * whose HtmlJsonReBean reply reports the outcome.
 */
package cn.com.qj.bff.domain.um;

/**
 * 登录日志
 */
public class UmUserlogininfoDomainBean {
    /**
     * appmanageIcode is passed through unchanged.
     */
    private String appmanageIcode;
    /**
     * loginIp is a plain string; no address format is checked here.
     */
    private String loginIp;
    /**
     * userCode and userName match UserSession's getter names but are set separately; this class
     * copies nothing.
     */
    private String userCode;
    private String userName;
    private String tenantCode;

    public String getAppmanageIcode() {
        return appmanageIcode;
    }

    public void setAppmanageIcode(String appmanageIcode) {
        this.appmanageIcode = appmanageIcode;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
