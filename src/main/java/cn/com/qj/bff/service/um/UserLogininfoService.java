/*
 * Records a login through the bus; the bean is sent under umUserlogininfoDomainBean, and the
 * HtmlJsonReBean reply is returned as is, so callers read isSuccess themselves.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.UmUserlogininfoDomainBean;

import org.springframework.stereotype.Repository;

@Repository
public class UserLogininfoService extends SupperFacade {

    public HtmlJsonReBean saveUserlogininfo(UmUserlogininfoDomainBean umUserlogininfoDomainBean) {
        // Transport errors throw instead.
        return htmlIBaseService.sendReObject(new PostParamMap<String, Object>("um.userlogininfo.saveUserlogininfo")
                .putParam("umUserlogininfoDomainBean", umUserlogininfoDomainBean), HtmlJsonReBean.class);
    }
}
