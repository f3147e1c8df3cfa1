/*
 * Calls the service bus: a PostParamMap's entries are POSTed as JSON to bus.url plus its API code,
 * and the reply body is mapped to the caller's type. Both typed senders go through send, which
 * blocks and turns I/O, interrupt and non-200 failures into an IllegalStateException naming the
 * API code. The async sender uses the same request builder but reads no reply.
 */
package cn.com.qj.bff.common.send;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 服务总线客户端：按API代码把参数以JSON提交到总线地址，读回JSON应答
 */
@Component
public class HtmlIBaseService {
    /**
     * Extra reply fields are ignored, and private fields are used directly, so getter-only beans
     * like UserSession still fill.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    private final HttpClient httpClient = HttpClient.newHttpClient();
    @Value("${bus.url}")
    private String busUrl;

    public <T> T sendReObject(PostParamMap<String, Object> postParamMap, Class<T> type) {
        return send(postParamMap, mapper.constructType(type));
    }

    public <T> SupQueryResult<T> sendReSupQuery(PostParamMap<String, Object> postParamMap, Class<T> type) {
        // Without the parametric type, Jackson would fill the generic contents with plain maps.
        return send(postParamMap, mapper.getTypeFactory().constructParametricType(SupQueryResult.class, type));
    }

    /** 异步发送，不等应答 */
    public void sendMesReBeanInAsync(PostParamMap<String, Object> postParamMap) {
        // The future is dropped, so the status and any failure of this call are never seen.
        httpClient.sendAsync(request(postParamMap), HttpResponse.BodyHandlers.discarding());
    }

    private <T> T send(PostParamMap<String, Object> postParamMap, JavaType type) {
        try {
            HttpResponse<String> response = httpClient.send(request(postParamMap), HttpResponse.BodyHandlers.ofString());
            // Only exactly 200 passes; other 2xx codes throw too.
            if (response.statusCode() != 200) {
                throw new IllegalStateException(postParamMap.getApiCode() + ": " + response.statusCode() + " " + response.body());
            }
            return mapper.readValue(response.body(), type);
        } catch (IOException e) {
            throw new IllegalStateException(postParamMap.getApiCode(), e);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for callers up the stack.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(postParamMap.getApiCode(), e);
        }
    }

    private HttpRequest request(PostParamMap<String, Object> postParamMap) {
        try {
            // No separator is added between bus.url and the API code. The body holds only the map
            // entries, not apiCode.
            return HttpRequest.newBuilder(URI.create(busUrl + postParamMap.getApiCode()))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(postParamMap)))
                    .build();
        } catch (IOException e) {
            throw new IllegalStateException(postParamMap.getApiCode(), e);
        }
    }
}
