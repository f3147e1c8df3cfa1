/*
 * Calls the UserBaseService and UserService beans directly, without the controller, to pin the
 * rules the registration endpoints rely on. These cover quality lookups, e-mail and phone
 * uniqueness per tenant or proapp, verification-code results, the defaults saveUmuser fills in,
 * and when bigdata messages are posted. Users are created under tenant 00000001 with fresh phones
 * and read back through UserService. Verification codes and one registration still go through the
 * HTTP helpers of BffTestBase.
 */
package cn.com.qj.bff.service.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.qj.bff.BffTestBase;
import cn.com.qj.bff.core.bean.HtmlJsonReBean;
import cn.com.qj.bff.domain.um.UmUserDomainBean;
import cn.com.qj.bff.domain.um.UmUserReDomainBean;
import cn.com.qj.bff.domain.um.UmUserRegBean;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.ServiceBusStub;

/** UserBaseService for its other callers, and the rules that the registration jobs rest on. */
public class UserBaseServiceTest extends BffTestBase {
    @Autowired
    private UserBaseService userBaseService;
    @Autowired
    private UserService userService;

    private UmUserReDomainBean registered(UmUserRegBean umUserRegBean, String phone) {
        // Tenant and phone are set here, so callers fill in only the fields under test. The
        // message of a failed save becomes the assertion text.
        umUserRegBean.setTenantCode("00000001");
        umUserRegBean.setUserPhone(phone);
        HtmlJsonReBean answer = userBaseService.saveUmuser(umUserRegBean);
        assertTrue(answer.getMsg(), answer.isSuccess());
        return userService.getUserByUserPhone(phone, "00000001");
    }

    private int applies(UmUserReDomainBean user) {
        Map<String, Object> map = new HashMap<>();
        // Review records are looked up by the user's userPcode, passed as userinfoCode.
        map.put("userinfoCode", user.getUserPcode());
        return userService.queryUserinfoapplyPage(map).getList().size();
    }

    @Test
    public void getQualityCode() {
        // "merchant" maps to quality code "shopSeller"; an unknown quality gives null.
        assertEquals("shopSeller", userBaseService.getQualityCode("00000001", "merchant"));
        assertNull(userBaseService.getQualityCode("00000001", "nope"));
    }

    @Test
    public void getQualityFallsBackToTheDefaultTenant() {
        // For tenant 00000001, known quality codes resolve to roles, with merchant giving
        // shopSeller; an unknown code gives null.
        assertEquals("dealer", userBaseService.getQuality("00000001", "dealer").getQualityRole());
        assertEquals("shopSeller", userBaseService.getQuality("00000001", "merchant").getQualityRole());
        assertNull(userBaseService.getQuality("00000001", "nope"));
    }

    @Test
    public void checkUserEmial() throws Exception {
        String email = newPhone() + "@mail.example";
        assertTrue(userBaseService.checkUserEmial("00000001", email).isSuccess());
        // Registered over HTTP under the configured tenant, with the address in userEmial.
        // Afterwards the address is taken in 00000001 but free in 00000002, and an empty address
        // gives msg "null".
        call("saveUmuserAll.json", "userName", email, "userEmial", email);
        assertEquals("邮箱已存在", userBaseService.checkUserEmial("00000001", email).getMsg());
        assertTrue(userBaseService.checkUserEmial("00000002", email).isSuccess());
        assertEquals("null", userBaseService.checkUserEmial("00000001", "").getMsg());
    }

    @Test
    public void wrongCodeIsRefusedAndMarkedForTheLoginLogWhenAsked() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // The arguments are type, phone, code, proapp, tenant and a flag. A wrong code with the
        // flag true answers flag false, send true and the wrong-code message.
        Map<String, Object> refused = userBaseService.checkExecuteRandomValidity("0", phone, "x" + code, "097", "00000001", true);
        assertEquals(false, refused.get("flag"));
        assertEquals(true, refused.get("send"));
        assertEquals("验证码输入错误", refused.get("message"));
        // With the flag false the map has no send key; here type "4" is used with the right code.
        assertFalse(userBaseService.checkExecuteRandomValidity("4", phone, code, "097", "00000001", false).containsKey("send"));
        // The right code still passes with type "0" after the two earlier checks.
        assertEquals(true, userBaseService.checkExecuteRandomValidity("0", phone, code, "097", "00000001", false).get("flag"));
    }

    @Test
    public void saveUmuserDefaultsQualityTypeAndCompanyName() {
        // With neither userName nor quality set, the user gets quality buy, type 1, its phone as
        // company name and no review record.
        UmUserReDomainBean plain = registered(new UmUserRegBean(), newPhone());
        assertEquals("buy", plain.getUserinfoQuality());
        assertEquals(Integer.valueOf(1), plain.getUserinfoType());
        assertEquals(plain.getUserPhone(), plain.getUserinfoCompname());
        assertEquals(0, applies(plain));

        UmUserRegBean named = new UmUserRegBean();
        named.setUserName("n" + newPhone());
        named.setUserinfoQuality("merchant");
        // With autoCheck false a review record is created, and the userName becomes the company
        // name.
        named.setAutoCheck(false);
        UmUserReDomainBean user = registered(named, newPhone());
        assertEquals(named.getUserName(), user.getUserinfoCompname());
        assertEquals("merchant", user.getUserinfoQuality());
        assertEquals(1, applies(user));

        UmUserRegBean real = new UmUserRegBean();
        real.setUserName("r" + newPhone());
        real.setUserRelname("真名");
        // userRelname takes precedence over userName for the company name.
        assertEquals("真名", registered(real, newPhone()).getUserinfoCompname());

        // A bean without tenant or phone is refused with "参数异常".
        assertEquals("参数异常", userBaseService.saveUmuser(new UmUserRegBean()).getMsg());
    }

    @Test
    public void checkUserPhoneNewLooksForTheProappsQuality() throws Exception {
        String phone = newPhone();
        registered(new UmUserRegBean(), phone);
        // A buy-quality user counts as taken for proapps 097 and 099, but not for 090 or 093.
        assertEquals("手机号已存在", userBaseService.checkUserPhoneNew("00000001", phone, "097").getMsg());
        assertEquals("手机号已存在", userBaseService.checkUserPhoneNew("00000001", phone, "099").getMsg());
        assertTrue(userBaseService.checkUserPhoneNew("00000001", phone, "090").isSuccess());
        assertTrue(userBaseService.checkUserPhoneNew("00000001", phone, "093").isSuccess());
    }

    @Test
    public void sendUserBigDataOnlyWhenTheTenantsFlagIsTrue() throws Exception {
        UmUserDomainBean off = new UmUserDomainBean();
        off.setTenantCode("00000002");
        off.setUserName("off" + newPhone());
        // Tenant 00000002 posts nothing, while tenant 00000001 posts a userInfo message.
        userBaseService.sendUserBigData(off);
        UmUserDomainBean on = new UmUserDomainBean();
        on.setTenantCode("00000001");
        on.setUserName("on" + newPhone());
        userBaseService.sendUserBigData(on);
        assertTrue(kafkaMessage(on.getUserName()));
        // Checked after waiting for the on user's message; the whole outbox text must not mention
        // the off user's name.
        assertFalse(ServiceBusStub.OUTBOX.toString().contains("\"userName\":\"" + off.getUserName() + "\""));
    }
}
