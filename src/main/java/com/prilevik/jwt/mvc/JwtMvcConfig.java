/*
 * Registers one AuthInterceptor, built lazily from the injected JwtToken, with Spring MVC for all
 * paths, and hands out that same instance so its lists can be changed after registration.
 */
package com.prilevik.jwt.mvc;

import com.prilevik.jwt.JwtToken;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class JwtMvcConfig implements WebMvcConfigurer {

    @Autowired
    JwtToken jwtToken;

    private AuthInterceptor authInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(getAuthInterceptor());
    }

    /**
     * The registered interceptor, so an application can change its white and black lists.
     */
    public synchronized AuthInterceptor getAuthInterceptor() {
        // Synchronized so concurrent first calls build only one instance; jwtToken must already be
        // injected, or the interceptor keeps a null.
        if (authInterceptor == null) authInterceptor = new AuthInterceptor(jwtToken);
        return authInterceptor;
    }
}
