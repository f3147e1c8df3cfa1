/*
 * User-info record returned singly by getUserinfoByCode and as the element type of
 * queryUserinfoPage. It nests one review application and one member bean, so a single reply can
 * carry the info, its user and an application together.
 */
package cn.com.qj.bff.domain.um;

/**
 * 用户信息
 */
public class UmUserinfoReDomainBean {
    private String userinfoCode;
    private String userinfoCompname;
    /**
     * userinfoPhone is a separate field from the nested user's userPhone; nothing here keeps them
     * equal.
     */
    private String userinfoPhone;
    private String tenantCode;
    private String memo;
    /**
     * The two audit checks are Strings, not booleans, so they hold whatever text the bus sends.
     */
    private String checkRegisterAudit;
    private String checkModifyAudit;
    /**
     * A single nested object, left null when the reply omits it; read it with a null check.
     */
    private UmUserinfoapplyDomain umUserinfoapplyDomain;
    /**
     * Typed as the reply subclass, so the nested user maps the same way a user lookup does.
     */
    private UmUserReDomainBean umUserReDomainBean;

    public String getUserinfoCode() {
        return userinfoCode;
    }

    public void setUserinfoCode(String userinfoCode) {
        this.userinfoCode = userinfoCode;
    }

    public String getUserinfoCompname() {
        return userinfoCompname;
    }

    public void setUserinfoCompname(String userinfoCompname) {
        this.userinfoCompname = userinfoCompname;
    }

    public String getUserinfoPhone() {
        return userinfoPhone;
    }

    public void setUserinfoPhone(String userinfoPhone) {
        this.userinfoPhone = userinfoPhone;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCheckRegisterAudit() {
        return checkRegisterAudit;
    }

    public void setCheckRegisterAudit(String checkRegisterAudit) {
        this.checkRegisterAudit = checkRegisterAudit;
    }

    public String getCheckModifyAudit() {
        return checkModifyAudit;
    }

    public void setCheckModifyAudit(String checkModifyAudit) {
        this.checkModifyAudit = checkModifyAudit;
    }

    public UmUserinfoapplyDomain getUmUserinfoapplyDomain() {
        return umUserinfoapplyDomain;
    }

    public void setUmUserinfoapplyDomain(UmUserinfoapplyDomain umUserinfoapplyDomain) {
        this.umUserinfoapplyDomain = umUserinfoapplyDomain;
    }

    public UmUserReDomainBean getUmUserReDomainBean() {
        return umUserReDomainBean;
    }

    public void setUmUserReDomainBean(UmUserReDomainBean umUserReDomainBean) {
        this.umUserReDomainBean = umUserReDomainBean;
    }
}
