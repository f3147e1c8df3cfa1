/* Stand-in for the laser framework's SupDisUtil, the platform's shared cache: its entries are read from sup-cache.json in stubs/data. */
package com.yqbsoft.laser.service.suppercore.cache.dis;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class SupDisUtil {

    /**
     * Read once when the class loads and never refreshed, so later changes to sup-cache.json are
     * not seen.
     */
    private static final Map<String, Map<String, String>> CACHE = load();

    private static Map<String, Map<String, String>> load() {
        try (InputStream in = SupDisUtil.class.getResourceAsStream("/sup-cache.json")) {
            return new ObjectMapper().readValue(in, new TypeReference<Map<String, Map<String, String>>>() {});
        } catch (IOException e) {
            throw new IllegalStateException("sup-cache.json", e);
        }
    }

    public static String getMap(String key, String field) {
        return getMapAll(key).get(field);
    }

    public static Map<String, String> getMapAll(String key) {
        return CACHE.getOrDefault(key, Collections.emptyMap());
    }
}
