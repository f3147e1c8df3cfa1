/*
 * Stand-in for the platform's service bus and the services behind it (um users, rd random codes, os sign-in,
 * cd cards, sh settlement users, sc shops, cms tginfo, the kafka adapter), which cannot be had here.
 * One small HTTP server at the bus address of bff.properties: POST <bus.url><apiCode> with the params as JSON,
 * answered from in-memory records. Cards, settlement users and qualities come from bus-seed.json.
 * SMS, e-mail and kafka messages are printed and kept in OUTBOX instead of being sent.
 */
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ServiceBusStub {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() {};
    private static final long RANDOM_MILLIS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** SMS, e-mail and kafka messages that the services would have sent */
    public static final List<String> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
    /** businessType|host|proappCode|tenantCode -> {code, expiry} */
    private static final Map<String, Object[]> RANDOMS = new HashMap<>();
    private static int sequence = 1000;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
    }

    /** starts the server once, at the bus address of bff.properties */
    public static synchronized void start() throws IOException {
        if (null != server) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = ServiceBusStub.class.getResourceAsStream("/bff.properties")) {
            settings.load(in);
        }
        try (InputStream in = ServiceBusStub.class.getResourceAsStream("/bus-seed.json")) {
            TABLES.putAll(MAPPER.readValue(in, new TypeReference<Map<String, List<Map<String, Object>>>>() {}));
        }
        URI uri = URI.create(settings.getProperty("bus.url"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> handle(exchange, uri.getPath()));
        server.start();
        System.out.println("service bus stand-in at " + uri);
    }

    private static void handle(HttpExchange exchange, String path) throws IOException {
        String apiCode = exchange.getRequestURI().getPath().substring(path.length());
        int status = 200;
        byte[] body;
        try {
            body = MAPPER.writeValueAsBytes(answer(apiCode, MAPPER.readValue(exchange.getRequestBody(), MAP)));
        } catch (RuntimeException e) {
            status = 500;
            body = (apiCode + ": " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object answer(String apiCode, Map<String, Object> p) {
        switch (apiCode) {
            case "um.user.queryUserPage":
                // Any paging keys in the request are ignored: every match comes back in one page,
                // with total set to its size.
                return page(find("user", (Map<String, Object>) p.get("map")));
            case "um.user.queryUserinfoPage":
                return page(find("userinfo", (Map<String, Object>) p.get("map")));
            case "um.user.queryUserinfoapplyPage":
                return page(find("userinfoapply", (Map<String, Object>) p.get("map")));
            case "cd.cardplist.queryCardplistPage":
                return page(find("card", (Map<String, Object>) p.get("map")));
            case "sh.shsettlUser.queryShsettlUserPage":
                return page(find("shsettlUser", (Map<String, Object>) p.get("map")));
            case "um.user.getUserByUserPhone":
                return first(find("user", where("userPhone", p.get("userPhone"), "tenantCode", p.get("tenantCode"))));
            case "um.user.getUserinfoByCode":
                return first(find("userinfo", where("userinfoCode", p.get("userinfoCode"), "tenantCode", p.get("tenantCode"))));
            case "um.quality.getQualityByCode":
                return first(find("quality", where("qualityCode", p.get("qualityCode"), "tenantCode", p.get("tenantCode"))));
            case "um.user.sendOpenUserinfo":
            case "um.user.sendOpenUserinfoForSc":
                return register((Map<String, Object>) p.get("umUserDomainBean"));
            case "um.user.updateUser":
                return update((Map<String, Object>) p.get("umUserDomainBean"), null);
            case "um.user.saveUserUnionidAndOpenid":
                return update((Map<String, Object>) p.get("umUserDomainBean"), new String[] {"userOpenid", "userUnionid"});
            case "um.user.updateUserPwsswd":
                return update(where("userId", p.get("userId"), "userPwsswd", p.get("userPwsswd")), null);
            case "cms.tginfo.saveTginfoBatch":
                for (Map<String, Object> tginfo : (List<Map<String, Object>>) p.get("cmsTginfoDomainList")) {
                    insert("tginfo", "tginfoCode", tginfo);
                }
                return ok(p.get("cmsTginfoDomainList"));
            case "sc.shopde.saveShopdeau":
                return ok(insert("shopde", "shopdeCode", (Map<String, Object>) p.get("scShopdeauDomain")));
            case "um.userlogininfo.saveUserlogininfo":
                return ok(insert("userlogininfo", "userlogininfoCode", (Map<String, Object>) p.get("umUserlogininfoDomainBean")));
            case "rd.random.createRandom":
                return createRandom(p);
            case "rd.random.executeRandomValidity":
                return executeRandomValidity(p);
            case "os.oauth.validateLogin":
            case "os.oauth.validateLoginMap":
                return login(p);
            case "kafka.adapter.sendProducerInfo":
                send("kafka " + p.get("topic") + ": " + p.get("value"));
                return ok(null);
            default:
                // handle turns this into an HTTP 500 whose body is the API code and the exception
                // text.
                throw new IllegalArgumentException("unknown API code");
        }
    }

    /** registration: the userinfo, its user and, when asked, its review records; the answer's dataObj is the userinfoCode */
    @SuppressWarnings("unchecked")
    private static Object register(Map<String, Object> bean) {
        String[][] unique = {{"userName", "用户名已存在"}, {"userPhone", "手机号已存在"}, {"userEmial", "邮箱已存在"}};
        for (String[] key : unique) {
            Object value = bean.get(key[0]);
            if (!isBlank(value) && !find("user", where(key[0], value, "tenantCode", bean.get("tenantCode"))).isEmpty()) {
                return error(key[1]);
            }
        }
        List<Map<String, Object>> applies = (List<Map<String, Object>>) bean.remove("umUserinfoapplyDomainList");
        bean.remove("tmProappEnvList");
        Map<String, Object> userinfo = new LinkedHashMap<>(bean);
        userinfo.put("userinfoPhone", bean.get("userPhone"));
        String userinfoCode = insert("userinfo", "userinfoCode", userinfo);
        Map<String, Object> user = new LinkedHashMap<>(bean);
        // userId draws on the same counter as record codes: on a fresh start the first
        // registration gives USERINFO1001, userId 1002 and USER1003.
        user.put("userId", ++sequence);
        user.put("userPcode", userinfoCode);
        user.put("userinfoCode", userinfoCode);
        insert("user", "userCode", user);
        for (Map<String, Object> apply : null == applies ? new ArrayList<Map<String, Object>>() : applies) {
            apply.put("userinfoCode", userinfoCode);
            apply.put("tenantCode", bean.get("tenantCode"));
            apply.put("dataState", 0);
            insert("userinfoapply", "userinfoapplyCode", apply);
        }
        return ok(userinfoCode);
    }

    /** sets the bean's non-null values (only the named ones, when named) on the user of its userId, else of its userinfoCode */
    private static Object update(Map<String, Object> bean, String[] keys) {
        Map<String, Object> user = first(null != bean.get("userId") ? find("user", where("userId", bean.get("userId")))
                : find("user", where("userPcode", bean.get("userinfoCode"), "tenantCode", bean.get("tenantCode"))));
        if (null == user) {
            return error("用户不存在");
        }
        for (String key : null == keys ? bean.keySet().toArray(new String[0]) : keys) {
            // Null values, the userId and list values are skipped, so an update can never clear a
            // field.
            if (null != bean.get(key) && !key.equals("userId") && !(bean.get(key) instanceof List)) {
                user.put(key, bean.get(key));
            }
        }
        return ok(null);
    }

    private static Object createRandom(Map<String, Object> p) {
        String host = String.valueOf(p.get("host"));
        // Six digits, zero-padded, so 4217 becomes 004217; the answer's message carries the code
        // itself.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        RANDOMS.put(randomKey(p), new Object[] {code, System.currentTimeMillis() + RANDOM_MILLIS});
        if (host.contains("@")) {
            send("邮件 -> " + host + ": 您的验证码 " + code + "，5分钟内有效");
        } else if (host.matches("\\+?\\d{5,}")) {
            send("短信 -> " + host + ": 您的验证码 " + code + "，5分钟内有效");
        }
        return where("flag", true, "message", code);
    }

    /**
     * only the latest code of that business type, host, proapp and tenant, while it lasts; a check does not use it up,
     * as saveUmuserPhoneVCode and saveUmuserPhoneByCards check the same code twice in one registration
     */
    private static Object executeRandomValidity(Map<String, Object> p) {
        Object[] random = RANDOMS.get(randomKey(p));
        if (null == random || !random[0].equals(p.get("random")) || (long) random[1] < System.currentTimeMillis()) {
            return where("flag", false, "message", "验证码错误");
        }
        return where("flag", true, "message", "验证成功");
    }

    private static String randomKey(Map<String, Object> p) {
        return p.get("businessType") + "|" + p.get("host") + "|" + p.get("proappCode") + "|" + p.get("tenantCode");
    }

    /** finds the user by user name, phone or e-mail in the tenant; a non-blank password must match */
    private static Object login(Map<String, Object> p) {
        Object name = p.get("userName");
        for (Map<String, Object> user : find("user", where("tenantCode", p.get("tenantCode")))) {
            if (!isBlank(name) && (name.equals(user.get("userName")) || name.equals(user.get("userPhone")) || name.equals(user.get("userEmial")))) {
                // Passwords are compared as plain text, and a blank passwd skips the comparison
                // entirely.
                if (!isBlank(p.get("passwd")) && !p.get("passwd").equals(user.get("userPwsswd"))) {
                    return where("flag", false, "msg", "密码错误");
                }
                return where("flag", true, "userCode", user.get("userCode"), "userPcode", user.get("userPcode"), "userName", user.get("userName"));
            }
        }
        return where("flag", false, "msg", "用户不存在");
    }

    /** the records that match each non-blank key of the filter that they have; "order" puts the newest first */
    private static List<Map<String, Object>> find(String table, Map<String, Object> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : TABLES.computeIfAbsent(table, t -> new ArrayList<>())) {
            boolean match = true;
            for (Map.Entry<String, Object> e : filter.entrySet()) {
                // A filter key the record lacks is ignored, and values are compared as text, so
                // 1002 matches "1002".
                if (!isBlank(e.getValue()) && record.containsKey(e.getKey()) && !String.valueOf(e.getValue()).equals(String.valueOf(record.get(e.getKey())))) {
                    match = false;
                }
            }
            if (match) {
                found.add(record);
            }
        }
        if ("true".equals(String.valueOf(filter.get("order")))) {
            Collections.reverse(found);
        }
        return found;
    }

    private static String insert(String table, String codeKey, Map<String, Object> record) {
        // Codes are the upper-cased table name plus the shared counter, e.g. a shopde record gets
        // SHOPDE1004; the counter restarts at 1000 with each run, as tables live only in memory.
        String code = table.toUpperCase() + (++sequence);
        record.put(codeKey, code);
        TABLES.computeIfAbsent(table, t -> new ArrayList<>()).add(record);
        return code;
    }

    private static void send(String message) {
        System.out.println("[service bus stand-in] " + message);
        OUTBOX.add(message);
    }

    private static Map<String, Object> first(List<Map<String, Object>> records) {
        return records.isEmpty() ? null : records.get(0);
    }

    private static Object page(List<Map<String, Object>> records) {
        return where("list", records, "total", records.size());
    }

    private static Object ok(Object dataObj) {
        return where("sysRecode", "success", "dataObj", dataObj);
    }

    private static Object error(String msg) {
        return where("sysRecode", "error", "msg", msg);
    }

    private static Map<String, Object> where(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static boolean isBlank(Object value) {
        return null == value || value.toString().trim().isEmpty();
    }
}
