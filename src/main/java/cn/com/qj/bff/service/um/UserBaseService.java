/*
 * Supports user registration. It looks up qualification records and falls back to the default
 * tenant "00000000" when the caller's tenant has none. It checks verification codes through
 * RdRandomListService and checks whether a company name, phone or email is already taken using
 * UserService page queries. It turns a UmUserRegBean into a UmUserDomainBean and submits it
 * through one of two UserService send methods. It can also post the user's data to a Kafka adapter
 * when a cached per-tenant flag is "true". The only state is the three injected services, and the
 * methods can be called in any order.
 */
package cn.com.qj.bff.service.um;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.UmQualityReDomain;
import cn.com.qj.bff.domain.um.UmUserDomainBean;
import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserRegBean;
import cn.com.qj.bff.domain.um.UmUserinfoReDomainBean;
import cn.com.qj.bff.domain.um.UmUserinfoapplyDomain;
import cn.com.qj.bff.service.rd.RdRandomListService;

import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.BeanUtils;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class UserBaseService extends SupperFacade {
    /**
     * Used as the prefix of every log tag in this class, for example "UserBaseService.getQuality".
     */
    private static String CODE = "UserBaseService";
    @Autowired
    private UserService userService;
    @Autowired
    private UmQualityService umQualityService;
    @Autowired
    private RdRandomListService rdRandomListService;

    /**获取资质角色（租户下不存在时取默认租户）
     * @param tenantCode 租户
     * @param qualityCode 资质代码
     * @return
     */
    public String getQualityCode(String tenantCode,String qualityCode) {
        // Looks in the caller's tenant first. A record whose quality code is blank counts as
        // missing and triggers the fallback lookup.
        UmQualityReDomain umQualityReDomain = umQualityService.getQualityByCode(tenantCode, qualityCode);
        if (umQualityReDomain == null || StringUtils.isBlank(umQualityReDomain.getQualityCode())){
            umQualityReDomain = umQualityService.getQualityByCode("00000000",qualityCode);
        }
        // Stays null unless a record was found and its role is non-blank. Both "no record" and
        // "blank role" therefore end in the error log and a null return.
        String qualityRole = null;
        if (null != umQualityReDomain){
            if (StringUtils.isNotBlank(umQualityReDomain.getQualityRole())){
                qualityRole = umQualityReDomain.getQualityRole();
            }
        }
        if (StringUtils.isBlank(qualityRole)) {
            logger.error(this.CODE + ".getQualityCode", "数据为空");
            return null;
        }
        return qualityRole;
    }

    /**获取资质信息（租户下不存在时取默认租户）
     * @param tenantCode 租户
     * @param qualityCode 资质代码
     * @return
     */
    public UmQualityReDomain getQuality(String tenantCode,String qualityCode) {
        // Uses the same two-step lookup as getQualityCode but returns the whole record. A fallback
        // record is returned even if its quality code is blank.
        UmQualityReDomain umQualityReDomain = umQualityService.getQualityByCode(tenantCode, qualityCode);
        if (umQualityReDomain == null || StringUtils.isBlank(umQualityReDomain.getQualityCode())){
            umQualityReDomain = umQualityService.getQualityByCode("00000000",qualityCode);
        }
        // Null only when both the tenant lookup and the default-tenant lookup return null.
        if (null == umQualityReDomain) {
            logger.error(this.CODE + ".getQuality", "数据为空:"+tenantCode+"-"+qualityCode);
            return null;
        }
        return umQualityReDomain;
    }


    /**验证随机字符事件
     * @param businessType 事件类型
     *        host 004 手机    005邮箱
     * @param random 值
     * @param app_id userCode
     * @param tenantCode 租户
     * @return
     */
    public Map<String, Object> checkExecuteRandomValidity(String businessType,String host,String random,String app_id,String tenantCode, Boolean isSendUser){
        // The empty map is replaced by the service's map on success. It is filled here only when
        // the call throws.
        Map<String, Object> result_code = new HashMap<>();
        try {
            logger.info("传值为：","businessType" + businessType + "host:" + host + ",app_id:" + app_id + ",tenantCode:" + tenantCode + ",isSendUser:" + isSendUser);
            result_code = rdRandomListService.executeRandomValidity(businessType, host, random, app_id, tenantCode);
        }catch (Exception e){
            // Any exception is reported as flag=false with the "code expired, request a new one"
            // message, so callers always get a map with flag and message.
            result_code.put("flag", false);
            result_code.put("message", "验证码已失效，请重新获取");
            logger.error(this.CODE + ".checkExecuteRandomValidity.e", e);
            return result_code;
        }
        // On failure, any message from the service is overwritten with the "wrong code" text. The
        // key send=true is added only when isSendUser is true.
        if (!(Boolean) result_code.get("flag")) {
            if (isSendUser) {
                result_code.put("send", true);
            }
            result_code.put("message", "验证码输入错误");
            logger.error(this.CODE + ".checkExecuteRandomValidity.e", "验证码输入错误");
            return result_code;
        }
        // On success the service's map is returned unchanged.
        return result_code;
    }

    /**注册校验用户名唯一
     * @param tenantCode 租户
     * @param userinfoCompname
     * @return
     */
    public HtmlJsonReBean checkUserinfoCompname(String tenantCode, String userinfoCompname) {
        // Both values are required. A blank one returns an error bean whose message is the literal
        // text "null".
        if (StringUtils.isBlank(tenantCode)||StringUtils.isBlank(userinfoCompname)) {
            logger.error(this.CODE + ".checkUserPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
        }
        Map<String,Object> map = new HashMap<>();
        map.put("userinfoCompname",userinfoCompname);
        map.put("tenantCode",tenantCode);
        SupQueryResult<UmUserinfoReDomainBean> umUserReDomainBeanList = userService.queryUserinfoPage(map);
        // Any matching row means the name is taken. A null list counts the same as an empty one,
        // meaning the name is free.
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"用户已经注册");
        }
        return new HtmlJsonReBean();
    }

    /**注册校验手机是否存在
     * @param tenantCode 租户
     * @param userPhone 手机号
     * @return
     */
    public HtmlJsonReBean checkUserPhone(String tenantCode, String userPhone) {
        // Same guard and "null" message as checkUserinfoCompname.
        if (StringUtils.isBlank(tenantCode)||StringUtils.isBlank(userPhone)) {
            logger.error(this.CODE + ".checkUserPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
        }
        Map<String,Object> map = new HashMap<>();
        map.put("userPhone",userPhone);
        map.put("tenantCode",tenantCode);
        // Matches on phone within the tenant, across all qualities.
        SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = userService.queryUserPage(map);
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"手机号已存在");
        }
        return new HtmlJsonReBean();
    }
    /**注册校验手机是否存在
     * @param tenantCode 租户
     * @param userPhone 手机号
     * @return
     */
    public HtmlJsonReBean checkUserPhoneNew(String tenantCode, String userPhone,String proappCode) {
        if (StringUtils.isBlank(tenantCode)||StringUtils.isBlank(userPhone)) {
            logger.error(this.CODE + ".checkUserPhone", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
        }
        Map<String,Object> map = new HashMap<>();
        map.put("userPhone",userPhone);
        map.put("tenantCode",tenantCode);
        // proappCode narrows the lookup to one userinfoQuality. Any other code, including null,
        // leaves it unset so every quality is searched. For example, "091" sets supplier, so a
        // phone registered only as buy is reported as free.
        if ("090".equals(proappCode)){//目前先按照应用来判断
            map.put("userinfoQuality","plat");
        }else if ("091".equals(proappCode)){//目前先按照应用来判断
            map.put("userinfoQuality","supplier");
        }else if ("093".equals(proappCode)){//目前先按照应用来判断
            map.put("userinfoQuality","company");
        }else if ("097".equals(proappCode)){//目前先按照应用来判断
            map.put("userinfoQuality","buy");
        }
        SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = userService.queryUserPage(map);
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"手机号已存在");
        }
        return new HtmlJsonReBean();
    }

    /**注册校验邮箱是否存在
     * @param tenantCode 租户
     * @param userEmial 邮箱地址
     * @return
     */
    public HtmlJsonReBean checkUserEmial(String tenantCode, String userEmial) {
        if (StringUtils.isBlank(tenantCode)||StringUtils.isBlank(userEmial)) {
            logger.error(this.CODE + ".checkUserEmial", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"null");
        }
        Map<String,Object> map = new HashMap<>();
        map.put("userEmial",userEmial);
        map.put("tenantCode",tenantCode);
        // Same duplicate rule as the phone check, keyed on the userEmial field.
        SupQueryResult<UmUserReDomainBean> umUserReDomainBeanList = userService.queryUserPage(map);
        if (null != umUserReDomainBeanList.getList() && umUserReDomainBeanList.getList().size() > 0) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE,"邮箱已存在");
        }
        return new HtmlJsonReBean();
    }

    /**用户注册
     * @param umUserRegBean
     * @return
     */
    public HtmlJsonReBean saveUmuser(UmUserRegBean umUserRegBean) {
        // Takes the non-Sc path, which submits through sendOpenUserinfo.
        return saveUmusercom(umUserRegBean,false);
    }

    /**用户注册
     * @param umUserRegBean
     * @return
     */
    public HtmlJsonReBean saveUmusercom(UmUserRegBean umUserRegBean,boolean forSc) {
        if (null == umUserRegBean || StringUtils.isBlank(umUserRegBean.getTenantCode())) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数异常");
        }
        // memo carries the parent code. It is cleared before the property copy so it does not end
        // up in the domain bean's memo, then set on userinfoParentCode instead.
        String parentCode = umUserRegBean.getMemo();
        umUserRegBean.setMemo(null);

        // Defaults applied when blank: quality "buy" and userinfo type 1.
        if (StringUtils.isBlank(umUserRegBean.getUserinfoQuality())){
            umUserRegBean.setUserinfoQuality("buy");
        }
        if (StringUtils.isBlank(umUserRegBean.getUserinfoType())){
            umUserRegBean.setUserinfoType(1);
        }

        UmUserDomainBean umUserDomainBean = new UmUserDomainBean();
        try {
            // A copy failure is only logged. Registration continues with whatever properties were
            // copied.
            BeanUtils.copyAllPropertys(umUserDomainBean, umUserRegBean);
        }catch (Exception e){
            logger.error(this.CODE +".saveUmuser.e",e);
        }
        umUserDomainBean.setUserinfoParentCode(parentCode);

        // Company name fallback order: real name, then user name, then phone, then email. For
        // example, a bean with only a phone number gets the phone as its company name.
        String compname = umUserRegBean.getUserRelname();
        if (StringUtils.isBlank(compname)){
            compname = umUserRegBean.getUserName();
        }
        if (StringUtils.isBlank(compname)){
            compname = umUserRegBean.getUserName();
        }
        if (StringUtils.isBlank(compname)){
            compname = umUserRegBean.getUserPhone();
        }
        if (StringUtils.isBlank(compname)){
            compname = umUserRegBean.getUserEmial();
        }
        umUserDomainBean.setUserinfoCompname(compname);
        // The region codes and names are set explicitly after the bulk copy, so the domain bean
        // carries the registration bean's values.
        umUserDomainBean.setProvinceCode(umUserRegBean.getProvinceCode());
        umUserDomainBean.setCityCode(umUserRegBean.getCityCode());
        umUserDomainBean.setAreaCode(umUserRegBean.getAreaCode());
        umUserDomainBean.setProvinceName(umUserRegBean.getProvinceName());
        umUserDomainBean.setCityName(umUserRegBean.getCityName());
        umUserDomainBean.setAreaName(umUserRegBean.getAreaName());

        // Without auto-check, a one-entry application list is attached. It is copied after the
        // company name, parent code and region are set, so the application includes them.
        if (!umUserRegBean.isAutoCheck()){
            List<UmUserinfoapplyDomain> umUserinfoapplyDomainList = new ArrayList<>();
            UmUserinfoapplyDomain umUserinfoapplyDomain = new UmUserinfoapplyDomain();
            umUserinfoapplyDomainList.add(umUserinfoapplyDomain);
            try {
                // A failed copy here is ignored and leaves the application entry partly filled.
                BeanUtils.copyAllPropertys(umUserinfoapplyDomain, umUserDomainBean);
            }catch (Exception e){
            }
            umUserDomainBean.setUmUserinfoapplyDomainList(umUserinfoapplyDomainList);

        }

        HtmlJsonReBean htmlJsonReBean;
        // forSc only picks the UserService send method. The bean is built the same way either way.
        if (forSc) {
            htmlJsonReBean = userService.sendOpenUserinfoForSc(umUserDomainBean);
        } else{
            htmlJsonReBean = userService.sendOpenUserinfo(umUserDomainBean);
        }
        return htmlJsonReBean;
    }






    /**用户注册
     * @param umUserRegBean
     * @return
     */
    public HtmlJsonReBean saveUmuserForSc(UmUserRegBean umUserRegBean) {
        // Same bean-building steps as saveUmuser, but submitted through sendOpenUserinfoForSc.
        return saveUmusercom(umUserRegBean,true);
    }



    //用户注册发送大数据
    public void sendUserBigData(UmUserDomainBean umUserDomainBean){
        // A null bean is skipped without logging.
        if (null == umUserDomainBean){
            return;
        }
        // Reads the cached map "DdFalgSetting-key" under the field
        // "<tenantCode>-bigdata-bigdataflag", for example "T1-bigdata-bigdataflag". Only the exact
        // string "true" enables sending.
        String bigdataFlag = SupDisUtil.getMap("DdFalgSetting-key", umUserDomainBean.getTenantCode()+"-bigdata-bigdataflag");
        if (StringUtils.isBlank(bigdataFlag) || !"true".equals(bigdataFlag)){//默认为不发送
           return;
        }
        // Built by concatenation so the bean's JSON is embedded as an object, not a quoted string,
        // under "message", with paasLabel "userInfo".
        String value = "{\"paasLabel\":\"userInfo\",\"message\":" + JsonUtil.buildNormalBinder().toJson(umUserDomainBean) + "}";
        // Addresses the Kafka adapter API with the topic paas_business. The send is asynchronous,
        // its result is not checked, and htmlIBaseService comes from SupperFacade.
        PostParamMap<String, Object> pmap = new PostParamMap("kafka.adapter.sendProducerInfo");
        pmap.putParam("topic", "paas_business");
        pmap.putParam("value", value);
        htmlIBaseService.sendMesReBeanInAsync(pmap);
    }

}
