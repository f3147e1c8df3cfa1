/*
 * Application environment entry carried in the tmProappEnvList of a user bean, so it travels as
 * JSON both in requests and in replies.
 */
package cn.com.qj.bff.domain.tm;

/**
 * 应用环境
 */
public class TmProappEnvReDomain {
    /**
     * Reading ignores unknown keys, so if a field is renamed its value silently stays null.
     */
    private String proappCode;
    private String tginfoExchangeurl;
    private String proappEnvDomain;

    public String getProappCode() {
        return proappCode;
    }

    public void setProappCode(String proappCode) {
        this.proappCode = proappCode;
    }

    public String getTginfoExchangeurl() {
        return tginfoExchangeurl;
    }

    public void setTginfoExchangeurl(String tginfoExchangeurl) {
        this.tginfoExchangeurl = tginfoExchangeurl;
    }

    public String getProappEnvDomain() {
        return proappEnvDomain;
    }

    public void setProappEnvDomain(String proappEnvDomain) {
        this.proappEnvDomain = proappEnvDomain;
    }
}
