/*
 * Loads only JwtAutoConfig with configuration-properties support and checks JwtToken. A generated
 * token verifies while null and malformed text do not, and a refresh keeps the subject. A token
 * fails under a different secret or when it was issued already expired.
 */
package com.prilevik.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class JwtTokenTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, JwtAutoConfig.class));

    @Test
    void validatesOnlyItsOwnUnexpiredTokens() {
        runner.run(context -> {
            // The bean is looked up by the name ckJwtToken, so the test also pins the bean name
            // the configuration registers.
            JwtToken jwtToken = context.getBean("ckJwtToken", JwtToken.class);
            String token = jwtToken.generateToken("alice");
            assertTrue(jwtToken.validateToken(token));
            assertFalse(jwtToken.validateToken(null));
            assertFalse(jwtToken.validateToken("garbage"));
            assertEquals("alice", JWT.decode(jwtToken.refreshToken(token)).getSubject());
            assertNull(jwtToken.refreshToken("garbage"));
            // A second context with another secret must reject the first context's token, because
            // the HMAC-SHA256 signature depends on the secret.
            runner.withPropertyValues("prilevik.jwt.token.secret=another-secret").run(other ->
                    assertFalse(other.getBean(JwtToken.class).validateToken(token)));
        });
        // An expiration of -10 seconds sets expiresAt 10000 ms in the past, so the token fails
        // verification as soon as it is made.
        runner.withPropertyValues("prilevik.jwt.token.expiration=-10").run(context -> {
            JwtToken jwtToken = context.getBean(JwtToken.class);
            assertFalse(jwtToken.validateToken(jwtToken.generateToken("alice")));
        });
    }

}
