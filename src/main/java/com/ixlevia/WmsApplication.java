/*
 * Starts the warehouse service as a Spring Boot application and registers the MyBatis mapper
 * interfaces found under the mapper package. It also replaces the way Jackson reads java.util.Date
 * values in request bodies, so fastjson's date parser reads them instead.
 */
package com.ixlevia;

import com.alibaba.fastjson2.util.DateUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import java.io.IOException;
import java.util.Date;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;

/**
 * 仓库管理服务启动类
 */
@SpringBootApplication
@MapperScan("com.ixlevia.mapper")
public class WmsApplication {

    public static void main(String[] args) {
        SpringApplication.run(WmsApplication.class, args);
    }

    /**
     * 请求体中的时间交给 fastjson 读取，与回复写出的格式（yyyy-MM-dd HH:mm:ss）和时区（JVM 默认）一致
     */
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer requestDateFormat() {
        // Because this is registered as a builder customizer, it applies to the ObjectMapper that
        // Spring Boot builds. It affects only fields declared as java.util.Date.
        return builder -> builder.deserializerByType(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                // The raw JSON text is passed to fastjson without Jackson converting it first. So
                // the accepted date layouts are whichever ones DateUtils.parseDate recognises.
                return DateUtils.parseDate(parser.getValueAsString());
            }
        });
    }
}
