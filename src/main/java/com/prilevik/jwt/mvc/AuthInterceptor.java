/*
 * Guards Spring MVC requests by exact request URI and JWT: a white-listed URI passes, a
 * black-listed one is refused, and any other request must carry a token that JwtToken accepts. An
 * accepted request gets a refreshed token in its Authorization response header, and a rejected
 * token gets an error result with code 888. Both lists are Vectors exposed through getters, so an
 * application can change them while requests are served.
 */
package com.prilevik.jwt.mvc;

import com.prilevik.jwt.JwtToken;
import com.prilevik.util.R;
import com.prilevik.util.ResponseWriter;
import com.prilevik.util.TokenTake;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 认证拦截器
 */
public class AuthInterceptor implements HandlerInterceptor {

    private JwtToken jwtToken;

    private List<String> whiteList = new Vector<>();

    private List<String> blackList = new Vector<>();

    public AuthInterceptor(JwtToken jwtToken) {
        this.jwtToken = jwtToken;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String requestURI = request.getRequestURI();
        // Checked before the black list, so a URI in both lists passes; matching is exact, so
        // /api/x/ does not match an entry /api/x.
        if(whiteList.contains(requestURI)) return true;
        // Refuses without writing a body or checking the token.
        if(blackList.contains(requestURI)) return false;
        String token = TokenTake.getToken(request);
        if (!jwtToken.validateToken(token)) {
            ResponseWriter.write(R.error(888, "未认证"));
            return false;
        }
        // Added before the handler runs, since a body the handler writes commits the response and
        // a header added after it is lost.
        response.addHeader("Authorization", jwtToken.refreshToken(token));
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

    }

    public JwtToken getJwtToken() {
        return jwtToken;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<String> getBlackList() {
        return blackList;
    }
}
