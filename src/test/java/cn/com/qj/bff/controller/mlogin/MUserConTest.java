/*
 * Drives each /web/ml/muser endpoint through BffTestBase.call, using fresh phone numbers and
 * verification codes read back from ServiceBusStub. Each test asserts the answer envelope and,
 * where relevant, the stored user read back through checkUserPhoneGetUser. register and
 * registerDealer create users through two phone-registration endpoints. signedIn checks that an
 * answer's user is the one the MockHttpSession now holds. The last test runs MUserCon.main and
 * checks what it prints.
 */
package cn.com.qj.bff.controller.mlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.qj.bff.BffTestBase;
import cn.com.qj.bff.core.auth.UserSession;
import cn.com.qj.bff.service.um.UserService;
import cn.com.qj.bff.springmvc.SpringmvcController;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** One test a job of /web/ml/muser, then the rules the jobs rest on. */
public class MUserConTest extends BffTestBase {
    @Autowired
    private UserService userService;

    /** registers by saveUmuserPhone.json, user name "u" + phone; answers the userinfoCode */
    private String register(String phone) throws Exception {
        // code(phone) is an argument, so the code is sent and read before this request is built.
        JsonNode answer = call("saveUmuserPhone.json", "userName", "u" + phone, "userPhone", phone, "userPwsswd", "pw", "code", code(phone));
        assertSuccess(answer);
        // dataObj here is a bare string, the new userinfoCode.
        return answer.get("dataObj").asText();
    }

    /** registers a dealer by saveUserPhoneForToB.json, which asks for a review record; answers the userinfoCode */
    private String registerDealer(String phone) throws Exception {
        // userinfoType 2 plus province, city and area codes; saveUserPhoneForToB checks these
        // fields on the stored dealer.
        JsonNode answer = call("saveUserPhoneForToB.json", "userinfoType", "2", "userRelname", "李四", "provinceCode", "33", "cityCode", "3301",
                "areaCode", "330106", "userPhone", phone, "userPwsswd", "pw", "code", code(phone));
        assertSuccess(answer);
        return answer.get("dataObj").asText();
    }

    /** the answer carries the signed-in user, and the HTTP session holds it */
    private JsonNode signedIn(JsonNode answer) {
        assertSuccess(answer);
        UserSession userSession = (UserSession) session.getAttribute(SpringmvcController.USER_SESSION);
        // Compared as text, so the answer's userCode must equal the session's. A missing session
        // attribute throws NullPointerException here.
        assertEquals(answer.get("dataObj").get("userCode").asText(), userSession.getUserCode());
        return answer.get("dataObj");
    }

    @Test
    public void saveUmuserAll() throws Exception {
        String phone = newPhone();
        // No verification code is sent; this endpoint registers without one.
        JsonNode answer = call("saveUmuserAll.json", "userName", "all" + phone, "userPhone", phone, "userinfoCompname", "全信息公司", "userinfoType", "2");
        assertSuccess(answer);
        JsonNode userinfo = call("checkUserPhoneGetUserInfo.json", "userPhone", phone).get("dataObj");
        // The registration's dataObj is the same userinfoCode that the lookup returns.
        assertEquals(answer.get("dataObj").asText(), userinfo.get("userinfoCode").asText());
        assertEquals("全信息公司", userinfo.get("userinfoCompname").asText());
        // A second user with another name but the same phone is refused.
        assertMsg("手机号已存在", call("saveUmuserAll.json", "userName", "other" + phone, "userPhone", phone));
    }

    @Test
    public void saveUserPhoneForPla() throws Exception {
        String phone = newPhone();
        assertSuccess(call("saveUserPhoneForPla.json", "userName", "pla" + phone, "userPhone", phone, "userPwsswd", "pw", "code", code(phone),
                "shsettlCode", "SH0001"));
        JsonNode user = user(phone);
        // shsettlCode is stored as userinfoDiscode, and the quality becomes "tenant".
        assertEquals("tenant", user.get("userinfoQuality").asText());
        assertEquals("SH0001", user.get("userinfoDiscode").asText());
        // An empty userName fails with msg "null".
        assertMsg("null", call("saveUserPhoneForPla.json", "userName", "", "userPhone", phone, "userPwsswd", "pw", "code", "1"));
        // An e-mail address passed as userPhone is still code-checked; "1" was never sent, so it
        // is refused as a wrong code.
        assertMsg("验证码输入错误", call("saveUserPhoneForPla.json", "userName", "pla@" + phone, "userPhone", phone + "@mail.example", "userPwsswd", "pw", "code", "1"));
    }

    @Test
    public void saveUserPhoneForPlaSc() throws Exception {
        String phone = newPhone();
        assertSuccess(call("saveUserPhoneForPlaSc.json", "userName", "星云", "userPhone", phone, "userPwsswd", "pw", "code", code(phone)));
        // Through this endpoint, userName is stored as the nickname.
        assertEquals("星云", user(phone).get("userNickname").asText());
    }

    @Test
    public void getPhoneForPlaRegSc() throws Exception {
        String phone = newPhone();
        // Success means the phone is free; after register() the same call refuses it.
        assertSuccess(call("getPhoneForPlaRegSc.json", "userPhone", phone));
        register(phone);
        assertMsg("该手机号码已经被注册,请更换其他手机号码", call("getPhoneForPlaRegSc.json", "userPhone", phone));
    }

    @Test
    public void saveUmuserPhone() throws Exception {
        String phone = newPhone();
        // A code that was never sent is refused and nothing is saved, so the later register() with
        // the same phone still succeeds.
        assertMsg("验证码输入错误", call("saveUmuserPhone.json", "userName", "u" + phone, "userPhone", phone, "userPwsswd", "pw", "code", "qianjiang"));
        String userinfoCode = register(phone);
        // The registration answer's userinfoCode equals the stored user's userPcode.
        assertEquals(userinfoCode, user(phone).get("userPcode").asText());
        String other = newPhone();
        // The name "u" + phone with a new phone and a valid code is refused because the name is
        // taken.
        assertMsg("用户名已存在", call("saveUmuserPhone.json", "userName", "u" + phone, "userPhone", other, "userPwsswd", "pw", "code", code(other)));
    }

    @Test
    public void saveUmuserPhoneByWX() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // Without userName, the new user's name is the phone itself.
        assertEquals(phone, signedIn(call("saveUmuserPhoneByWX.json", "userPhone", phone, "code", code, "userOpenid", "o1", "userUnionid", "n1"))
                .get("userName").asText());
        assertEquals("o1", user(phone).get("userOpenid").asText());
        assertEquals("n1", user(phone).get("userUnionid").asText());
        // The same code is accepted again. With userName given, the existing user's name becomes
        // "微信(phone)" and the openid is replaced.
        JsonNode again = signedIn(call("saveUmuserPhoneByWX.json", "userName", "微信", "userPhone", phone, "code", code, "userOpenid", "o2"));
        assertEquals("微信(" + phone + ")", again.get("userName").asText());
        assertEquals("o2", user(phone).get("userOpenid").asText());
    }

    @Test
    public void bindingUserOpenidByPhone() throws Exception {
        String phone = newPhone();
        register(phone);
        // An existing user keeps the name from register() and gets the new openid.
        assertEquals("u" + phone, signedIn(call("bindingUserOpenidByPhone.json", "userPhone", phone, "code", code(phone), "userOpenid", "bound"))
                .get("userName").asText());
        assertEquals("bound", user(phone).get("userOpenid").asText());
    }

    @Test
    public void saveUmUserPhoneByInvitation() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // An unknown invite code is refused even with a valid verification code, and that code
        // stays usable for the next two calls.
        assertMsg("邀请码错误", call("saveUmUserPhoneByInvitation.json", "userPhone", phone, "code", code, "userinfoInvite", "NOPE"));
        JsonNode user = signedIn(call("saveUmUserPhoneByInvitation.json", "userPhone", phone, "code", code, "userinfoInvite", "INV002"));
        // The signed-in user's userPcode matches the stored one, and invite INV002 carries
        // distribution code SH0002.
        assertEquals(user.get("userPcode").asText(), user(phone).get("userPcode").asText());
        assertEquals("SH0002", user(phone).get("userinfoDiscode").asText());
        // A third call with the same phone is refused as taken.
        assertMsg("手机号已存在", call("saveUmUserPhoneByInvitation.json", "userPhone", phone, "code", code, "userinfoInvite", "INV002"));
    }

    @Test
    public void saveUmuserPhoneByCards() throws Exception {
        String phone = newPhone();
        // The card number and password register a user whose userName is the card number, and the
        // phone is bound to it.
        assertSuccess(call("saveUmuserPhoneByCards.json", "userName", "C10002", "userPwsswd", "222222", "userPhone", phone, "code", code(phone)));
        assertEquals("C10002", user(phone).get("userName").asText());
        String other = newPhone();
        // A card already bound to a phone refuses another phone.
        assertMsg("该账号已绑定手机号", call("saveUmuserPhoneByCards.json", "userName", "C10002", "userPwsswd", "222222", "userPhone", other, "code", code(other)));
        // Card C10001 with its password succeeds without userPhone or code.
        assertSuccess(call("saveUmuserPhoneByCards.json", "userName", "C10001", "userPwsswd", "111111"));
    }

    @Test
    public void saveUmuserPhoneByCardsRefusesSpentCardAndWrongPassword() throws Exception {
        // Each call uses a new phone, so only the card and password decide the outcome: a spent
        // card, a wrong password, and a blank password with msg "null".
        assertMsg("卡劵失效", call("saveUmuserPhoneByCards.json", "userName", "C10007", "userPwsswd", "777777", "userPhone", newPhone()));
        assertMsg("卡号或卡密错误", call("saveUmuserPhoneByCards.json", "userName", "C10001", "userPwsswd", "000000", "userPhone", newPhone()));
        assertMsg("null", call("saveUmuserPhoneByCards.json", "userName", "C10001", "userPwsswd", ""));
    }

    @Test
    public void saveUmuserPhoneVCode() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // The first call, with userName, creates the user and signs it in.
        JsonNode user = signedIn(call("saveUmuserPhoneVCode.json", "userPhone", phone, "code", code, "userName", "v" + phone));
        assertEquals("v" + phone, user.get("userName").asText());
        // The same code again, without userName, signs in the same user; the userCode nodes are
        // compared.
        assertEquals(user.get("userCode"), signedIn(call("saveUmuserPhoneVCode.json", "userPhone", phone, "code", code)).get("userCode"));
        assertMsg("验证码输入错误", call("saveUmuserPhoneVCode.json", "userPhone", phone, "code", "x"));
    }

    @Test
    public void updateUmuserPw() throws Exception {
        String phone = newPhone();
        register(phone);
        assertSuccess(call("updateUmuserPw.json", "userPhone", phone, "userPwsswd", "newpw", "code", code(phone)));
        // Read straight through UserService for tenant 00000001; the stored password equals the
        // value sent.
        assertEquals("newpw", userService.getUserByUserPhone(phone, "00000001").getUserPwsswd());
        String nobody = newPhone();
        // A code is sent to the unknown phone first, so the refusal is about the missing user, not
        // the code.
        assertMsg("用户不存在", call("updateUmuserPw.json", "userPhone", nobody, "userPwsswd", "x", "code", code(nobody)));
    }

    @Test
    public void sendPhone() throws Exception {
        assertTrue(code(newPhone()).matches("\\d{6}"));
        // A blank phone gives msg "null"; sendEmail below is checked the same way with a single
        // space.
        assertMsg("null", call("sendPhone.json", "userPhone", ""));
    }

    @Test
    public void sendEmail() throws Exception {
        assertTrue(code(newPhone() + "@mail.example").matches("\\d{6}"));
        assertMsg("null", call("sendEmail.json", "userEmail", " "));
    }

    @Test
    public void checkUserEmail() throws Exception {
        String email = newPhone() + "@mail.example";
        String code = code(email);
        // Prefixing "x" guarantees a wrong code; the valid code still works afterwards.
        assertMsg("验证码输入错误", call("checkUserEmail.json", "userEmail", email, "code", "x" + code));
        assertSuccess(call("checkUserEmail.json", "userEmail", email, "code", code));
    }

    @Test
    public void getVerCode() throws Exception {
        // Uses request() instead of call() because the body is image bytes, not JSON. The status
        // is not checked, only that ImageIO reads an image 100 pixels wide.
        byte[] body = mvc.perform(request("getVerCode.img")).andReturn().getResponse().getContentAsByteArray();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
        assertEquals(100, image.getWidth());
    }

    @Test
    public void checkUserReg() throws Exception {
        String phone = newPhone();
        // A free name succeeds. After register(), the name "u" + phone is taken, and a call with
        // no userName gives msg "null".
        assertSuccess(call("checkUserReg.json", "userName", "u" + phone));
        register(phone);
        assertMsg("用户已经注册", call("checkUserReg.json", "userName", "u" + phone));
        assertMsg("null", call("checkUserReg.json"));
    }

    @Test
    public void checkUserinfoCompnameReg() throws Exception {
        String phone = newPhone();
        // register() sends no userinfoCompname, yet afterwards "u" + phone is a taken company
        // name, so the user name ends up as the company name.
        assertSuccess(call("checkUserinfoCompnameReg.json", "userinfoCompname", "u" + phone));
        register(phone);
        assertMsg("用户已经注册", call("checkUserinfoCompnameReg.json", "userinfoCompname", "u" + phone));
    }

    @Test
    public void checkUserPhone() throws Exception {
        String phone = newPhone();
        assertSuccess(call("checkUserPhone.json", "userPhone", phone));
        register(phone);
        assertMsg("手机号已存在", call("checkUserPhone.json", "userPhone", phone));
        assertMsg("null", call("checkUserPhone.json"));
    }

    @Test
    public void checkUserPhoneGetUser() throws Exception {
        String phone = newPhone();
        assertSuccess(call("checkUserPhoneGetUser.json", "userPhone", phone));
        register(phone);
        assertEquals("u" + phone, user(phone).get("userName").asText());
        // The user read back has userPwsswd as JSON null, so the password is not returned.
        assertTrue(user(phone).get("userPwsswd").isNull());
    }

    @Test
    public void checkUserPhoneGetUserInfo() throws Exception {
        String phone = newPhone();
        // An unknown phone gives "用户不存在". A registered one gives "手机已存在", a different text from
        // the "手机号已存在" the other checks use, with the userinfo in dataObj.
        assertMsg("用户不存在", call("checkUserPhoneGetUserInfo.json", "userPhone", phone));
        String userinfoCode = register(phone);
        JsonNode answer = call("checkUserPhoneGetUserInfo.json", "userPhone", phone);
        assertMsg("手机已存在", answer);
        assertEquals(userinfoCode, answer.get("dataObj").get("userinfoCode").asText());
    }

    @Test
    public void checkUserPhoneByTenant() throws Exception {
        String phone = newPhone();
        register(phone);
        // The check is per tenant: a user registered under 00000001 is not found under 00000000.
        // Omitting tenantCode gives msg "null".
        assertMsg("手机号已存在", call("checkUserPhoneByTenant.json", "tenantCode", "00000001", "userPhone", phone));
        assertSuccess(call("checkUserPhoneByTenant.json", "tenantCode", "00000000", "userPhone", phone));
        assertMsg("null", call("checkUserPhoneByTenant.json", "userPhone", phone));
    }

    @Test
    public void saveUserPhoneForToB() throws Exception {
        String phone = newPhone();
        // Without userinfoType and the address codes, the call fails with msg "null".
        assertMsg("null", call("saveUserPhoneForToB.json", "userRelname", "李四", "userPhone", phone, "userPwsswd", "pw", "code", "1"));
        String userinfoCode = registerDealer(phone);
        JsonNode user = user(phone);
        // userRelname became the company name, and the quality is dealer.
        assertEquals("dealer", user.get("userinfoQuality").asText());
        assertEquals("李四", user.get("userinfoCompname").asText());
        assertEquals("3301", user.get("cityCode").asText());
        assertEquals("330106", user.get("areaCode").asText());
        JsonNode applies = call("queryUserinfoapplyPage.json", "userinfoCode", userinfoCode).get("list");
        assertEquals(1, applies.size());
        // Exactly one review record, in dataState 0.
        assertEquals(0, applies.get(0).get("dataState").asInt());
    }

    @Test
    public void saveBindingUmuserPhone() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // Without userName, a dealer is created and signed in, with one review record looked up by
        // its userPcode.
        signedIn(call("saveBindingUmuserPhone.json", "userPhone", phone, "code", code, "userOpenid", "d1"));
        JsonNode user = user(phone);
        assertEquals("dealer", user.get("userinfoQuality").asText());
        assertEquals(1, call("queryUserinfoapplyPage.json", "userinfoCode", user.get("userPcode").asText()).get("list").size());
        // A second call with the same code updates the existing user's name and openid.
        assertEquals("经销", signedIn(call("saveBindingUmuserPhone.json", "userName", "经销", "userPhone", phone, "code", code, "userOpenid", "d2"))
                .get("userName").asText());
        assertEquals("d2", user(phone).get("userOpenid").asText());
    }

    @Test
    public void saveUserForAG() throws Exception {
        String phone = newPhone();
        String code = code(phone);
        // Indexed parameter names bind a two-entry tmProappEnvList; dataObj lists one tginfo per
        // entry, in the same order.
        JsonNode answer = call("saveUserForAG.json", "code", code, "userPhone", phone, "userName", "ag" + phone, "userRelname", "竞价" + phone,
                "userinfoType", "2", "userinfoQuality", "merchant", "userinfoCompname", "竞价公司", "userPwsswd", "pw", "tenantCode", "00000001",
                "tmProappEnvList[0].proappCode", "097", "tmProappEnvList[0].tginfoExchangeurl", "s1", "tmProappEnvList[0].proappEnvDomain", "a.example",
                "tmProappEnvList[1].proappCode", "091", "tmProappEnvList[1].tginfoExchangeurl", "s1", "tmProappEnvList[1].proappEnvDomain", "b.example");
        assertSuccess(answer);
        JsonNode tginfos = answer.get("dataObj");
        assertEquals("OAUTH097T1", tginfos.get(0).get("oauthEnvCode").asText());
        assertEquals("OAUTH091", tginfos.get(1).get("oauthEnvCode").asText());
        // The exchange url and domain are joined by a dot: "s1" and "b.example" give
        // "s1.b.example".
        assertEquals("s1.b.example", tginfos.get(1).get("tginfoExchangeurl").asText());
        // memberCode is the new user's userPcode, and the user's parent code is "agCode".
        assertEquals(user(phone).get("userPcode").asText(), tginfos.get(0).get("memberCode").asText());
        assertEquals("agCode", user(phone).get("userinfoParentCode").asText());
        // This registration also posts a userInfo bigdata message naming the user.
        assertTrue(kafkaMessage("ag" + phone));
        assertMsg("手机号已存在", call("saveUserForAG.json", "code", code, "userPhone", phone, "userName", "x", "userRelname", "x"));
        // A new phone with the first call's userRelname and type 2 is refused as a taken company
        // name.
        assertMsg("公司名已存在", call("saveUserForAG.json", "code", code, "userPhone", newPhone(), "userName", "y", "userRelname", "竞价" + phone,
                "userinfoType", "2"));
        // An empty code gives "参数为空", and a fresh phone with an unsent code gives the wrong-code
        // message.
        assertMsg("参数为空", call("saveUserForAG.json", "code", "", "userPhone", phone));
        assertMsg("验证码输入错误", call("saveUserForAG.json", "code", "qianjiang", "userPhone", newPhone(), "userName", "z", "userRelname", "z"));
    }

    @Test
    public void queryUserInfoByCode() throws Exception {
        String phone = newPhone();
        String userinfoCode = registerDealer(phone);
        JsonNode userinfo = call("queryUserInfoByCode.json", "userinfoCode", userinfoCode);
        // For a freshly registered dealer, checkRegisterAudit is "0" and the review record carries
        // its userinfoCode.
        assertEquals("0", userinfo.get("checkRegisterAudit").asText());
        assertEquals(userinfoCode, userinfo.get("umUserinfoapplyDomain").get("userinfoCode").asText());
        // Registered without userName, the dealer's userName is its phone, and the password comes
        // back null.
        assertEquals(phone, userinfo.get("umUserReDomainBean").get("userName").asText());
        assertTrue(userinfo.get("umUserReDomainBean").get("userPwsswd").isNull());
        // An empty userinfoCode yields an empty body, which call() turns into null.
        assertNull(call("queryUserInfoByCode.json", "userinfoCode", ""));
    }

    @Test
    public void queryUserInfoApplyByPhone() throws Exception {
        String phone = newPhone();
        String userinfoCode = registerDealer(phone);
        JsonNode userinfo = call("queryUserInfoApplyByPhone.json", "userPhone", phone);
        assertEquals(phone, userinfo.get("userinfoPhone").asText());
        assertEquals(userinfoCode, userinfo.get("umUserinfoapplyDomain").get("userinfoCode").asText());
        // An unregistered phone also yields an empty body.
        assertNull(call("queryUserInfoApplyByPhone.json", "userPhone", newPhone()));
    }

    @Test
    public void queryUserinfoapplyPage() throws Exception {
        String userinfoCode = registerDealer(newPhone());
        JsonNode list = call("queryUserinfoapplyPage.json", "userinfoCode", userinfoCode).get("list");
        assertEquals(1, list.size());
        // The review record belongs to tenant 00000001, and a plain register() creates none.
        assertEquals("00000001", list.get(0).get("tenantCode").asText());
        assertEquals(0, call("queryUserinfoapplyPage.json", "userinfoCode", register(newPhone())).get("list").size());
    }

    @Test
    public void main() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured for the call and restored in finally, even when main throws.
        System.setOut(new PrintStream(printed));
        try {
            MUserCon.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main must print exactly "7" once surrounding whitespace is trimmed.
        assertEquals("7", printed.toString().trim());
    }
}
