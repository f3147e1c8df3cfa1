package cn.com.qj.bff.domain.um;

/**
 * 用户信息审核申请（总线应答）
 */
public class UmUserinfoapplyReDomain extends UmUserinfoapplyDomain {
}
