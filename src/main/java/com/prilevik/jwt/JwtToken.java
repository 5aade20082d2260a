package com.prilevik.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Issues and checks HMAC-SHA256 signed tokens with the secret and expiration of JwtAutoConfig;
 * expiration is in seconds.
 */
public class JwtToken {

    @Autowired
    private JwtAutoConfig jwtAutoConfig;

    /**
     * A token for the subject (e.g. a user name) that expires in expiration seconds.
     */
    public String generateToken(String subject) {
        return JWT.create()
                .withSubject(subject)
                .withExpiresAt(new Date(System.currentTimeMillis() + jwtAutoConfig.getExpiration() * 1000L))
                .sign(algorithm());
    }

    /**
     * True only for a token signed with the secret and not expired.
     */
    public boolean validateToken(String token) {
        return verify(token) != null;
    }

    /**
     * A new token for the same subject with a fresh expiry; null when the token is not valid.
     */
    public String refreshToken(String token) {
        DecodedJWT jwt = verify(token);
        return jwt == null ? null : generateToken(jwt.getSubject());
    }

    /**
     * Null for a null, malformed, wrongly signed or expired token, so callers test only for null.
     */
    private DecodedJWT verify(String token) {
        if (token == null) {
            return null;
        }
        try {
            return JWT.require(algorithm()).build().verify(token);
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    /**
     * Built on each call from the current secret.
     */
    private Algorithm algorithm() {
        return Algorithm.HMAC256(jwtAutoConfig.getSecret());
    }

}
