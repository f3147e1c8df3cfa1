/*
 * Extends the member bean, so its JSON adds memo and autoCheck beside every inherited field; being
 * primitive, autoCheck is never null.
 */
package cn.com.qj.bff.domain.um;

/**
 * 会员注册：会员信息加备注（上级代码）与是否免审（默认免审）
 */
public class UmUserRegBean extends UmUserDomainBean {
    private String memo;
    private boolean autoCheck = true;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isAutoCheck() {
        return autoCheck;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }
}
