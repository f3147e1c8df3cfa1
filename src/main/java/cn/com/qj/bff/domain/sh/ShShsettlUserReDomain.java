/*
 * Element type read from sh.shsettlUser.queryShsettlUserPage replies; only shsettlCode is kept,
 * and other reply fields are ignored.
 */
package cn.com.qj.bff.domain.sh;

/**
 * 结算用户
 */
public class ShShsettlUserReDomain {
    private String shsettlCode;

    public String getShsettlCode() {
        return shsettlCode;
    }

    public void setShsettlCode(String shsettlCode) {
        this.shsettlCode = shsettlCode;
    }
}
