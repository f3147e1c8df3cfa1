/*
 * A HashMap of bus parameters that also carries the API code used to route the call; putParam
 * returns the map so puts can be chained.
 */
package cn.com.qj.bff.common.send;

import java.util.HashMap;

/**
 * 服务总线请求：API代码 + 参数
 */
public class PostParamMap<K, V> extends HashMap<K, V> {
    private final String apiCode;

    public PostParamMap(String apiCode) {
        this.apiCode = apiCode;
    }

    public String getApiCode() {
        return apiCode;
    }

    public PostParamMap<K, V> putParam(K key, V value) {
        // A repeated key replaces the earlier value.
        put(key, value);
        return this;
    }
}
