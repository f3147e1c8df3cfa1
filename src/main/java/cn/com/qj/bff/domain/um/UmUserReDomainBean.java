package cn.com.qj.bff.domain.um;

/**
 * 会员（总线应答）
 */
public class UmUserReDomainBean extends UmUserDomainBean {
}
