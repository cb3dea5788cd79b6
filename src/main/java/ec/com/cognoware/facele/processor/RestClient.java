package ec.com.cognoware.facele.processor;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Sends the encrypted request text to the billing integration service. A non-2xx status leaves as
 * HttpStatusCodeException or UnknownHttpStatusCodeException, as RestTemplate throws them. The JDK
 * HttpClient is used because with HttpURLConnection the body of a 401 answer, where the service's
 * encrypted message travels, comes back empty.
 */
@Component
public class RestClient {

    private final RestTemplate restTemplate = new RestTemplate(new JdkClientHttpRequestFactory());

    /**
     * POST without a token, as the token request is sent.
     */
    public <T> ResponseEntity<T> post(String url, String body, ParameterizedTypeReference<T> typeRef) {
        return restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body), typeRef);
    }

    public <T> ResponseEntity<T> execBody(HttpMethod method, String url, String token, String body,
            ParameterizedTypeReference<T> typeRef) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        return restTemplate.exchange(url, method, new HttpEntity<>(body, headers), typeRef);
    }
}
