/*
 * Handles two HTTP jobs. One works out the caller's address from a servlet request. The other
 * posts a JSON body through one shared JDK HttpClient and returns the reply body as text.
 */
package com.ixlevia.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Http工具类
 */
public class HttpUtils {

    /**
     * One client is built with a 5 second connect timeout and shared by every post, so connections
     * can be reused instead of building a client for each request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * 获取请求方的ip地址，优先取代理转发的地址，本机IPv6回环地址按127.0.0.1返回
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = null;
        // Headers are tried in this order. The first value that is non-empty and not "unknown"
        // (ignoring case) wins; if none qualifies, the servlet's remote address is used.
        for (String header : new String[]{"x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            ip = request.getHeader(header);
            if (StringUtils.isNotEmpty(ip) && !"unknown".equalsIgnoreCase(ip)) {
                break;
            }
            // Reset so that a rejected value such as "unknown" from the last header is not taken
            // as a hit after the loop.
            ip = null;
        }
        if (ip == null) {
            ip = request.getRemoteAddr();
        } else if (ip.contains(",")) {
            // 多级代理时第一个为真实地址
            ip = ip.split(",")[0].trim();
        }
        // Example: a local call reported as 0:0:0:0:0:0:0:1 or ::1 becomes 127.0.0.1. Any other
        // address, including one taken from a header, is returned unchanged.
        return "0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip) ? "127.0.0.1" : ip;
    }

    /**
     * 发送不带token的json post请求，返回响应内容
     */
    public static String sendHttpPostWithoutToken(String url, String json) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                .build();
        // send blocks until the whole body has been read. The request's 10 second timeout limits
        // the wait, and going past it throws HttpTimeoutException, which is an IOException. The
        // body is returned whatever the HTTP status code is.
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }
}
