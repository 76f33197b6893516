/*
 * Entry point that sends increment requests to the shared IncrementClient and sequence requests to
 * per-key SequenceClient instances. Its properties come from the constructor or, when null, from
 * the file named by DEFAULT_PROPERTIES. A static getInstance keeps one shared client. Overloads
 * that take properties pass them on, but IncrementClient and SequenceClient keep whatever
 * properties they were first created with.
 */
package com.spring.boxes.unique.client;

import com.spring.boxes.unique.Increment;
import com.spring.boxes.unique.config.UniqueIdProperties;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternUtils;

/**
 * 远程客户端
 *
 */
public class UniqueIdClient {
    private static final Logger log = LoggerFactory.getLogger(UniqueIdClient.class);
    private UniqueIdProperties uniqueIdProperties;

    public UniqueIdClient(UniqueIdProperties uniqueIdProperties) {
        if (Objects.isNull(uniqueIdProperties)) {
            try {
                Properties properties = new Properties();
                // With the default value this resolves to application.properties on the classpath
                // through Spring's resource loader.
                Resource resource = ResourcePatternUtils.getResourcePatternResolver(new DefaultResourceLoader()).getResource(DEFAULT_PROPERTIES);
                try (InputStream in = resource.getInputStream()) {
                    properties.load(in);
                }
                // Only the key names are logged, not their values.
                log.info("properties:{}", properties.stringPropertyNames());
                uniqueIdProperties = new UniqueIdProperties();
                uniqueIdProperties.setServer(properties.getProperty("spring.boxes.unique.server"));
                uniqueIdProperties.setToken(properties.getProperty("spring.boxes.unique.token"));
                // If a timeout key is absent, the read timeout defaults to 3000 and the connect
                // timeout to 5000. A non-numeric value throws NumberFormatException, which is
                // caught below.
                uniqueIdProperties.setReadTimeout(Integer.parseInt(properties.getProperty("spring.boxes.unique.readTimeout", "3000")));
                uniqueIdProperties.setConnectTimeout(Integer.parseInt(properties.getProperty("spring.boxes.unique.connectTimeout", "5000")));
            } catch (Exception e) {
                // The error is only printed. If loading fails before the properties object is
                // created, the field stays null; if it fails at a timeout parse, the server and
                // token values set so far are kept.
                System.err.println(e.getLocalizedMessage());
            }
        }
        this.uniqueIdProperties = uniqueIdProperties;
    }

    /**
     * 唯一ID客户端
     */
    public static volatile UniqueIdClient UNIQUE_ID_CLIENT;
    /**
     * This is mutable, so setting it before the first file-loading construction selects another
     * file.
     */
    public static String DEFAULT_PROPERTIES = "classpath:application.properties";

    /**
     * 实例客户端
     *
     * @return 客户端
     */
    public static UniqueIdClient getInstance() {
        // Null properties make the first creation load the default file.
        return getInstance(null);
    }

    /**
     * 实例客户端
     *
     * @return 客户端
     */
    public static UniqueIdClient getInstance(UniqueIdProperties uniqueIdProperties) {
        if (null == UNIQUE_ID_CLIENT) {
            // The lock is the same class object IncrementClient.getInstance locks on. The
            // properties of the first call win, and later arguments are ignored.
            synchronized (IncrementClient.class) {
                if (null == UNIQUE_ID_CLIENT) {
                    UNIQUE_ID_CLIENT = new UniqueIdClient(uniqueIdProperties);
                }
            }
        }
        return UNIQUE_ID_CLIENT;
    }

    /**
     * 获取自增码
     *
     * @param biz 业务标识
     * @return 自增吗
     */
    public Long getIncrement(String biz) {
        // IncrementClient ignores these properties once it exists, so all increment keys share the
        // first properties ever passed to it.
        Increment increment = IncrementClient.getInstance(uniqueIdProperties).getUniqueId(biz);
        return increment.getIncrement();
    }

    /**
     * 获取自增码
     *
     * @param size 自增数量
     * @return 自增码
     */
    public List<Long> getIncrement(String biz, int size) {
        Increment increment = IncrementClient.getInstance(uniqueIdProperties).getUniqueId(biz);
        return increment.getIncrement(size);
    }

    /**
     * 获取顺序码
     *
     * @return 顺序码
     */
    public String getSequence(String biz) {
        // Returns the cached client for the trimmed key, creating it with the stored properties
        // only on first use.
        SequenceClient sequenceClient = SequenceClient.getInstance(uniqueIdProperties, biz);
        return sequenceClient.getSequence();
    }

    /**
     * 获取顺序码
     *
     * @param size 顺序码数量
     * @return 顺序码
     */
    public List<String> getSequence(String biz, int size) {
        SequenceClient sequenceClient = SequenceClient.getInstance(uniqueIdProperties, biz);
        return sequenceClient.getSequence(size);
    }

    /**
     * 获取自增码
     *
     * @param biz 业务标识
     * @return 自增吗
     */
    public Long getIncrement(UniqueIdProperties uniqueIdProperties, String biz) {
        // The given properties only apply if IncrementClient has not been created yet.
        Increment increment = IncrementClient.getInstance(uniqueIdProperties).getUniqueId(biz);
        return increment.getIncrement();
    }

    /**
     * 获取自增码
     *
     * @param size 自增数量
     * @return 自增码
     */
    public List<Long> getIncrement(UniqueIdProperties uniqueIdProperties, String biz, int size) {
        Increment increment = IncrementClient.getInstance(uniqueIdProperties).getUniqueId(biz);
        return increment.getIncrement(size);
    }

    /**
     * 获取顺序码
     *
     * @return 顺序码
     */
    public String getSequence(UniqueIdProperties uniqueIdProperties, String biz) {
        // The given properties only apply if this key has no cached SequenceClient yet.
        SequenceClient sequenceClient = SequenceClient.getInstance(uniqueIdProperties, biz);
        return sequenceClient.getSequence();
    }

    /**
     * 获取顺序码
     *
     * @param size 顺序码数量
     * @return 顺序码
     */
    public List<String> getSequence(UniqueIdProperties uniqueIdProperties, String biz, int size) {
        SequenceClient sequenceClient = SequenceClient.getInstance(uniqueIdProperties, biz);
        return sequenceClient.getSequence(size);
    }

    /**
     * Leaves the properties null and loads no file, so the stored-properties methods pass null on.
     */
    public UniqueIdClient() {
    }

}
