/*
 * Review application for user info, read back in UmUserinfoapplyReDomain pages and nested in user
 * beans. Field names double as JSON keys.
 */
package cn.com.qj.bff.domain.um;

/**
 * 用户信息审核申请
 */
public class UmUserinfoapplyDomain {
    private String userinfoapplyCode;
    /**
     * userinfoapplyType is a String, so type values are not limited to a fixed set.
     */
    private String userinfoapplyType;
    private String userinfoCode;
    /**
     * qualityCode is held as a plain string; no lookup happens here.
     */
    private String qualityCode;
    /**
     * dataState is a primitive int, so a reply without it reads as 0, and the bean can never send
     * null.
     */
    private int dataState;
    private String memo;
    private String tenantCode;

    public String getUserinfoapplyCode() {
        return userinfoapplyCode;
    }

    public void setUserinfoapplyCode(String userinfoapplyCode) {
        this.userinfoapplyCode = userinfoapplyCode;
    }

    public String getUserinfoapplyType() {
        return userinfoapplyType;
    }

    public void setUserinfoapplyType(String userinfoapplyType) {
        this.userinfoapplyType = userinfoapplyType;
    }

    public String getUserinfoCode() {
        return userinfoCode;
    }

    public void setUserinfoCode(String userinfoCode) {
        this.userinfoCode = userinfoCode;
    }

    public String getQualityCode() {
        return qualityCode;
    }

    public void setQualityCode(String qualityCode) {
        this.qualityCode = qualityCode;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
