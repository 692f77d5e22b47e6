/*
 * Startup hook that Spring Boot calls once after the application context is ready, ordered first
 * among runners by @Order(1). Its run method loads nothing and only writes two info log lines.
 */
package com.ixlevia.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 项目启动初始化配置
 */
@Component
@Order(1) // 多个Runner可以通过@Order注解控制顺序
public class InitLocalConfig implements ApplicationRunner {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void run(ApplicationArguments args) throws Exception {
        logger.info("加载设置到内存中...");
        logger.info("加载配置到内存中...");
    }

    @Autowired
    public InitLocalConfig() {
    }
}
