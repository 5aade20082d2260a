/*
 * Binds properties under prilevik.jwt.token to the secret, expiration and validate fields through
 * the setters Lombok generates, and registers a JwtToken bean named ckJwtToken. The JWT MVC
 * configuration is added only when validation is switched on and a WebMvcAutoConfiguration bean is
 * present.
 */
package com.prilevik.jwt;

import com.prilevik.jwt.mvc.JwtMvcConfig;

import lombok.Data;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Data
@Configuration
@ConfigurationProperties(prefix = JwtAutoConfig.CK_PREFIX)
public class JwtAutoConfig {
    static final String CK_PREFIX = "prilevik.jwt.token";
    private String secret = "<jwt-secret>";
    private int expiration = 360;
    /**
     * The condition on initJwtMvcConfig reads the property itself, not this field, and a missing
     * property does not match, so leaving it unset keeps the interceptor off.
     */
    private boolean validate = false;

    @Bean("ckJwtToken")
    public JwtToken initJwtToken(){
        return new JwtToken();
    }

    // 加载 jwt token 校验器
    @Bean
    @DependsOn("ckJwtToken")
    @ConditionalOnBean(WebMvcAutoConfiguration.class)
    @ConditionalOnProperty(prefix = CK_PREFIX, value = "validate", havingValue = "true")
    public JwtMvcConfig initJwtMvcConfig(){
        return new JwtMvcConfig();
    }

}
