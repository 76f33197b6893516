/*
 * Spring configuration that binds UniqueIdProperties and exposes a UniqueIdClient bean built from
 * them, unless the context already holds one.
 */
package com.spring.boxes.unique.config;

import com.spring.boxes.unique.client.UniqueIdClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 唯一ID自动配置
 *
 */
@Configuration
@EnableConfigurationProperties(UniqueIdProperties.class)
public class UniqueIdAutoConfigure {

    /**
     * Spring injects the bound properties, so they are non-null and UniqueIdClient skips file
     * loading. This bean is a separate instance from the static UNIQUE_ID_CLIENT.
     */
    @Bean
    @ConditionalOnMissingBean
    public UniqueIdClient uniqueIdClient() {
        return new UniqueIdClient(uniqueIdProperties);
    }


    private final UniqueIdProperties uniqueIdProperties;

    public UniqueIdAutoConfigure(UniqueIdProperties uniqueIdProperties) {
        this.uniqueIdProperties = uniqueIdProperties;
    }
}
