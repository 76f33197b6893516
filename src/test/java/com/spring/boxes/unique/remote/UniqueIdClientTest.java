/*
 * Tests UniqueIdClient and SequenceClient by queuing the expected request URLs, each paired with a
 * canned JSON envelope. The mock checks requests in the order they were queued. The cases cover
 * segment caching across calls, encoding of token, biz and size, the Long type of increments
 * fetched without caching, the read timeout, answers without data, settings taken from the
 * properties file, and an auto-configured client that yields to one defined by the application.
 */
package com.spring.boxes.unique.remote;

import com.spring.boxes.unique.client.SequenceClient;
import com.spring.boxes.unique.client.UniqueIdClient;
import com.spring.boxes.unique.config.UniqueIdProperties;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.ResourceAccessException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

/**
 * 唯一ID客户端测试，MockRestServiceServer 绑定到 RemoteClient 的 RestTemplate 充当服务端。
 * 客户端按业务标识缓存，所以每个测试用自己的业务标识，且都用 application.properties 的服务端和令牌。
 *
 */
class UniqueIdClientTest {
    /**
     * Expected URLs are built as SERVER plus path plus TOKEN plus biz, in decoded form.
     */
    private static final String SERVER = "http://localhost:8080/uniqueId/";
    private static final String TOKEN = "?token=demo-token&biz=";

    private MockRestServiceServer server;
    private UniqueIdProperties properties;

    @BeforeEach
    void setUp() {
        // Binding swaps the request factory of the shared RemoteClient.CLIENT for the mock, so
        // every request in a test goes to it until another factory is set.
        server = MockRestServiceServer.bindTo(RemoteClient.CLIENT).build();
        properties = new UniqueIdProperties();
        properties.setServer("http://localhost:8080");
        properties.setToken("demo-token");
    }

    /**
     * 期望一次请求，地址解码一次后等于 url，回复 body
     */
    private void expect(String url, String body) {
        // The URI is decoded once, so a biz with spaces or Chinese characters matches in plain
        // text, while a biz encoded twice would still show percent escapes and fail.
        server.expect(request -> assertEquals(url, URLDecoder.decode(request.getURI().toString(), StandardCharsets.UTF_8)))
                .andRespond(withSuccess(body, MediaType.APPLICATION_JSON));
    }

    /**
     * Segments {0,3}, {10,12} and {20,25} are queued; single calls give 1, 2 and 3, and then 3 >=
     * 3 forces a fetch that gives 11.
     */
    @Test
    void incrementsSpendOneSegmentPerRequest() {
        expect(SERVER + "getSegmentId" + TOKEN + "inc", "{\"code\":0,\"data\":{\"currentId\":0,\"maxId\":3}}");
        expect(SERVER + "getSegmentId" + TOKEN + "inc", "{\"code\":0,\"data\":{\"currentId\":10,\"maxId\":12}}");
        expect(SERVER + "getSegmentId" + TOKEN + "inc", "{\"code\":0,\"data\":{\"currentId\":20,\"maxId\":25}}");
        UniqueIdClient client = new UniqueIdClient(properties);
        assertEquals(List.of(1L, 2L, 3L, 11L), List.of(client.getIncrement("inc"), client.getIncrement("inc"),
                client.getIncrement("inc"), client.getIncrement("inc")));
        // The batch takes 12, the last id of the second segment, then fetches the third segment
        // for 21 and 22; verify confirms that exactly three segments were requested.
        assertEquals(List.of(12L, 21L, 22L), client.getIncrement("inc", 3));
        server.verify();
    }

    @Test
    void sequencesCarryTokenAndBizEncodedOnce() {
        // The biz contains a space and non-ASCII characters, and it must reach the server encoded
        // exactly once.
        expect(SERVER + "getSequence" + TOKEN + "订单 seq", "{\"code\":0,\"data\":\"00000001\"}");
        // The batch path adds size after biz.
        expect(SERVER + "batch/getSequence" + TOKEN + "订单 seq&size=2", "{\"code\":0,\"data\":[\"00000002\",\"00000003\"]}");
        UniqueIdClient client = new UniqueIdClient(properties);
        assertEquals("00000001", client.getSequence("订单 seq"));
        assertEquals(List.of("00000002", "00000003"), client.getSequence("订单 seq", 2));
        server.verify();
    }

    @Test
    void uncachedIncrementsAreLongs() {
        expect(SERVER + "getIncrement" + TOKEN + "raw", "{\"code\":0,\"data\":7}");
        expect(SERVER + "batch/getIncrement" + TOKEN + "raw&size=2", "{\"code\":0,\"data\":[8,9]}");
        SequenceClient client = SequenceClient.getInstance(properties, "raw");
        assertEquals(7L, client.getIncrement());
        List<Long> increments = client.getIncrement(2);
        // Reading into a Long adds a cast that throws ClassCastException if the JSON numbers came
        // back as Integer, and the list comparison would fail too, since Integer 8 does not equal
        // Long 8.
        Long first = increments.get(0);
        assertEquals(8L, first);
        assertEquals(List.of(8L, 9L), increments);
    }

    @Test
    void silentServerTimesOut() throws Exception {
        // With a backlog of 1 on loopback, the OS accepts the connection but nothing ever reads
        // from it or answers, so only the read timeout can end the request.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Putting RemoteClient.REQUEST_FACTORY back in place of the mock from setUp makes this
            // call really open a socket.
            RemoteClient.CLIENT.setRequestFactory(RemoteClient.REQUEST_FACTORY);
            properties.setServer("http://127.0.0.1:" + silent.getLocalPort());
            properties.setReadTimeout(300);
            SequenceClient client = SequenceClient.getInstance(properties, "slow");
            // RestTemplate reports I/O failures such as a socket read timeout as
            // ResourceAccessException; the two-second limit fails the test if the call hangs
            // instead.
            assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertThrows(ResourceAccessException.class, client::getSequence));
        }
    }

    @Test
    void answerWithoutDataFails() {
        // A non-zero code with no data must end in IllegalArgumentException for both the increment
        // call and the sequence call.
        expect(SERVER + "getSegmentId" + TOKEN + "none", "{\"code\":1,\"message\":\"invalid token\"}");
        expect(SERVER + "getSequence" + TOKEN + "none", "{\"code\":1,\"message\":\"invalid token\"}");
        UniqueIdClient client = new UniqueIdClient(properties);
        assertThrows(IllegalArgumentException.class, () -> client.getIncrement("none"));
        assertThrows(IllegalArgumentException.class, () -> client.getSequence("none"));
    }

    @Test
    void settingsFromPropertiesFile() {
        expect(SERVER + "getSequence" + TOKEN + "file", "{\"code\":0,\"data\":\"00000001\"}");
        // With null properties, the client takes its settings from application.properties, and the
        // request must still reach localhost:8080 with demo-token.
        assertEquals("00000001", new UniqueIdClient(null).getSequence("file"));
        server.verify();
    }

    /**
     * A minimal configuration that turns on auto-configuration, so the runner builds the library's
     * beans the way a Boot application would.
     */
    @Configuration
    @EnableAutoConfiguration
    static class Application {
    }

    @Test
    void springBootApplicationGetsBoundClientAndBacksOff() {
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Application.class);
        // The values bound under spring.boxes.unique, not those in application.properties, must
        // appear in the request URL.
        runner.withPropertyValues("spring.boxes.unique.server=http://unique.test", "spring.boxes.unique.token=boot-token")
                .run(context -> {
                    expect("http://unique.test/uniqueId/getSequence?token=boot-token&biz=boot", "{\"code\":0,\"data\":\"00000001\"}");
                    assertEquals("00000001", context.getBean(UniqueIdClient.class).getSequence("boot"));
                    server.verify();
                });
        // A user bean named ownClient must make the auto-configured client back off, leaving
        // exactly one UniqueIdClient bean.
        runner.withBean("ownClient", UniqueIdClient.class, UniqueIdClient::new)
                .run(context -> assertArrayEquals(new String[] {"ownClient"}, context.getBeanNamesForType(UniqueIdClient.class)));
    }
}
