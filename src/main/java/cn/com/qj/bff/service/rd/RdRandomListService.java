/*
 * Random-code calls to the bus: both methods send the business type, host, application and tenant,
 * and read the reply as an untyped Map. The unchecked cast is needed because Map.class carries no
 * type arguments.
 */
package cn.com.qj.bff.service.rd;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;

import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 随机码（验证码）：应答 flag、message
 */
@Repository
public class RdRandomListService extends SupperFacade {

    /** 生成验证码，成功时 message 为验证码；手机、邮箱由服务发出 */
    @SuppressWarnings("unchecked")
    public Map<String, Object> createRandom(String businessType, String host, String proappCode, String tenantCode) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("rd.random.createRandom");
        postParamMap.putParam("businessType", businessType).putParam("host", host);
        postParamMap.putParam("proappCode", proappCode).putParam("tenantCode", tenantCode);
        // Jackson fills a raw Map with its default types, so numbers and nested objects arrive as
        // Integer, Double, List or LinkedHashMap values.
        return htmlIBaseService.sendReObject(postParamMap, Map.class);
    }

    /** 校验验证码，一个验证码只能用一次 */
    @SuppressWarnings("unchecked")
    public Map<String, Object> executeRandomValidity(String businessType, String host, String random, String proappCode, String tenantCode) {
        PostParamMap<String, Object> postParamMap = new PostParamMap<>("rd.random.executeRandomValidity");
        // The check sends the same businessType and host as creation does, with random added.
        postParamMap.putParam("businessType", businessType).putParam("host", host).putParam("random", random);
        postParamMap.putParam("proappCode", proappCode).putParam("tenantCode", tenantCode);
        return htmlIBaseService.sendReObject(postParamMap, Map.class);
    }
}
