/*
 * Looks up one qualification by tenant and code through the bus, reading the reply directly into
 * UmQualityReDomain.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.domain.um.UmQualityReDomain;

import org.springframework.stereotype.Repository;

@Repository
public class UmQualityService extends SupperFacade {

    /** 租户下没有该资质时为 null */
    public UmQualityReDomain getQualityByCode(String tenantCode, String qualityCode) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("um.quality.getQualityByCode");
        postParamMap.putParam("tenantCode", tenantCode).putParam("qualityCode", qualityCode);
        // A JSON null reply becomes a null return rather than an empty bean, so callers must check
        // it.
        return htmlIBaseService.sendReObject(postParamMap, UmQualityReDomain.class);
    }
}
