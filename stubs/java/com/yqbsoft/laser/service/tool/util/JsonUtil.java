/* Stand-in for the laser framework's JsonUtil (the maker's, not served): hands on to Jackson. */
package com.yqbsoft.laser.service.tool.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

    private final ObjectMapper mapper = new ObjectMapper();

    public static JsonUtil buildNormalBinder() {
        return new JsonUtil();
    }

    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
