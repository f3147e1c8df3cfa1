/*
 * Base for MockMvc tests run against the web app's Spring config. ServiceBusStub is started once
 * per test class, and each test builds a fresh MockMvc. JUnit creates a test instance per method,
 * so each test also gets its own MockHttpSession, which its calls share for sign-in. Helpers build
 * GET requests under /web/ml/muser, parse JSON answers, check the sysRecode/msg envelope, and read
 * verification codes and bigdata messages from ServiceBusStub.OUTBOX under its monitor. Phone
 * numbers come from one static counter shared by every subclass in the JVM.
 */
package cn.com.qj.bff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import stubs.ServiceBusStub;

/** The web app's own Spring config, with the service bus stand-in started at the settings' address. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/springmvc-servlet.xml")
public abstract class BffTestBase {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Seeded from the clock so separate runs do not reuse numbers. Millis ending in 12345 give
     * 13000000000 + 12345 * 1000 = 13012345000, and the first newPhone() answers 13012345001. The
     * start stays between 13000000000 and 13099999000, so numbers keep 11 digits.
     */
    private static final AtomicLong PHONES = new AtomicLong(13000000000L + System.currentTimeMillis() % 100000 * 1000);

    @Autowired
    private WebApplicationContext context;
    protected MockMvc mvc;
    protected final MockHttpSession session = new MockHttpSession();

    @BeforeClass
    public static void startBus() throws Exception {
        ServiceBusStub.start();
    }

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /** a phone number that no test has used yet */
    protected static String newPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    protected static MockHttpServletRequestBuilder request(String path, String... params) {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get("/web/ml/muser/" + path);
        // Params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // reading the value for the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return request;
    }

    /** calls the job in this test's HTTP session; null for an empty body */
    protected JsonNode call(String path, String... params) throws Exception {
        // Any status other than 200 fails the test before the body is read. The body is decoded as
        // UTF-8 so the Chinese messages compare correctly.
        String body = mvc.perform(request(path, params).session(session)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return body.isEmpty() ? null : MAPPER.readTree(body);
    }

    protected static void assertSuccess(JsonNode answer) {
        // The whole answer is the failure message, so a failing test shows what came back.
        assertEquals(answer.toString(), "success", answer.get("sysRecode").asText());
    }

    protected static void assertMsg(String msg, JsonNode answer) {
        // Fails both when the call succeeded and when msg differs. A missing sysRecode or msg
        // field makes get() return null, which then throws NullPointerException.
        assertTrue(answer.toString(), !"success".equals(answer.get("sysRecode").asText()));
        assertEquals(msg, answer.get("msg").asText());
    }

    /** sends a code to the phone or e-mail by sendPhone.json or sendEmail.json and reads it from the message the stand-in printed */
    protected String code(String host) throws Exception {
        assertSuccess(host.contains("@") ? call("sendEmail.json", "userEmail", host) : call("sendPhone.json", "userPhone", host));
        // Matches outbox lines like "-> host: 您的验证码 123456". Pattern.quote keeps the dots of an
        // e-mail host literal.
        Pattern pattern = Pattern.compile("-> " + Pattern.quote(host) + ": 您的验证码 (\\d{6})");
        synchronized (ServiceBusStub.OUTBOX) {
            // Searched newest first, so when a host has received several codes the latest one is
            // used.
            for (int i = ServiceBusStub.OUTBOX.size() - 1; i >= 0; i--) {
                Matcher matcher = pattern.matcher(ServiceBusStub.OUTBOX.get(i));
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        }
        // Reached only when no outbox line for this host matches.
        throw new AssertionError("no code sent to " + host);
    }

    /** the user of that phone, read back through checkUserPhoneGetUser.json */
    protected JsonNode user(String phone) throws Exception {
        JsonNode answer = call("checkUserPhoneGetUser.json", "userPhone", phone);
        // That endpoint answers not-success, with this message and the user in dataObj, when the
        // phone is taken. So this helper also asserts that the phone is registered.
        assertMsg("手机号已存在", answer);
        return answer.get("dataObj");
    }

    /** waits a little for the bigdata message that sendMesReBeanInAsync posts */
    protected static boolean kafkaMessage(String userName) throws InterruptedException {
        // Up to 50 rounds 100 ms apart, about five seconds, before giving up with false.
        for (int i = 0; i < 50; i++) {
            synchronized (ServiceBusStub.OUTBOX) {
                for (String message : ServiceBusStub.OUTBOX) {
                    if (message.startsWith("kafka paas_business: {\"paasLabel\":\"userInfo\"") && message.contains("\"userName\":\"" + userName + "\"")) {
                        return true;
                    }
                }
            }
            // Sleeps outside the synchronized block so the outbox can be written in the meantime.
            Thread.sleep(100);
        }
        return false;
    }
}
