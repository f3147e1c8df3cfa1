/*
 * Result envelope of code, message and payload; bus replies are read into it by field access,
 * since it has no setters.
 */
package cn.com.qj.bff.core.bean;

/**
 * 前端接口统一返回
 */
public class HtmlJsonReBean {
    public static final String ERRORCODE = "error";
    public static final String SUCCESSCODE = "success";

    /**
     * Starts as success, so the no-argument and payload-only constructors both yield a successful
     * result.
     */
    private String sysRecode = SUCCESSCODE;
    private String msg;
    private Object dataObj;

    public HtmlJsonReBean() {
    }

    public HtmlJsonReBean(String sysRecode, String msg) {
        this.sysRecode = sysRecode;
        this.msg = msg;
    }

    public HtmlJsonReBean(String sysRecode, String msg, Object dataObj) {
        this(sysRecode, msg);
        this.dataObj = dataObj;
    }

    public HtmlJsonReBean(Object dataObj) {
        this.dataObj = dataObj;
    }

    public boolean isSuccess() {
        // Exact match only: null or any other code, such as error, is not success.
        return SUCCESSCODE.equals(sysRecode);
    }

    public String getSysRecode() {
        return sysRecode;
    }

    public String getMsg() {
        return msg;
    }

    public Object getDataObj() {
        return dataObj;
    }
}
