package cn.com.qj.bff.domain.um;

/**
 * 会员注册
 */
public class UmUserRegBean {
    private String userName;
    private String userPhone;
    private String userEmial;
    private String userPwsswd;
    private String userRelname;
    private String userNickname;
    private String userOpenid;
    private String userUnionid;
    private Integer userinfoType;
    private String userinfoQuality;
    private String userinfoInvite;
    private String userinfoDiscode;
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private String provinceName;
    private String cityName;
    private String areaName;
    private String tenantCode;
    private String memo;
    private boolean autoCheck = true;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmial() {
        return userEmial;
    }

    public void setUserEmial(String userEmial) {
        this.userEmial = userEmial;
    }

    public String getUserPwsswd() {
        return userPwsswd;
    }

    public void setUserPwsswd(String userPwsswd) {
        this.userPwsswd = userPwsswd;
    }

    public String getUserRelname() {
        return userRelname;
    }

    public void setUserRelname(String userRelname) {
        this.userRelname = userRelname;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserOpenid() {
        return userOpenid;
    }

    public void setUserOpenid(String userOpenid) {
        this.userOpenid = userOpenid;
    }

    public String getUserUnionid() {
        return userUnionid;
    }

    public void setUserUnionid(String userUnionid) {
        this.userUnionid = userUnionid;
    }

    public Integer getUserinfoType() {
        return userinfoType;
    }

    public void setUserinfoType(Integer userinfoType) {
        this.userinfoType = userinfoType;
    }

    public String getUserinfoQuality() {
        return userinfoQuality;
    }

    public void setUserinfoQuality(String userinfoQuality) {
        this.userinfoQuality = userinfoQuality;
    }

    public String getUserinfoInvite() {
        return userinfoInvite;
    }

    public void setUserinfoInvite(String userinfoInvite) {
        this.userinfoInvite = userinfoInvite;
    }

    public String getUserinfoDiscode() {
        return userinfoDiscode;
    }

    public void setUserinfoDiscode(String userinfoDiscode) {
        this.userinfoDiscode = userinfoDiscode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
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

    public boolean isAutoCheck() {
        return autoCheck;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }
}
