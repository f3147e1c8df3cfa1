/*
 * Login reply from the bus; it has no setters, so its fields are filled by the mapper's direct
 * field access. A reply without flag leaves it false.
 */
package cn.com.qj.bff.core.auth;

/**
 * 登录结果：成功时带登录用户
 */
public class UserSession {
    private boolean flag;
    private String msg;
    private String userCode;
    private String userPcode;
    private String userName;

    public boolean isFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserPcode() {
        return userPcode;
    }

    public String getUserName() {
        return userName;
    }
}
