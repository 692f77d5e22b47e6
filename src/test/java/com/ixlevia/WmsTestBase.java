/*
 * Boots the whole Spring application with MockMvc and points its datasource at a MariaDB test
 * database. Before each test every table in TABLES is emptied, so tests share no rows and seed
 * only what they need. Helpers send requests and parse JSON replies, count rows with SQL
 * fragments, and run a request while another connection holds a location row locked.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 测试基类：整个服务连到 MariaDB 的测试库（缺省 wms_test，可用 -Dwms.test.db 指定），每个测试前清空所有表，
 * 请求经 MockMvc 从 127.0.0.1 发出。
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WmsTestBase {

    /**
     * Every table here is emptied before each test; a table not listed keeps its rows between
     * tests.
     */
    static final String[] TABLES = {"location", "vehicle", "stand", "stock", "task", "task_record", "app_order_in",
            "order_out", "order_check", "part_info", "goods", "user", "menu", "role_menu", "config"};

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void testDatabase(DynamicPropertyRegistry registry) {
        // The name comes from -Dwms.test.db, else wms_test; createDatabaseIfNotExist lets the
        // MariaDB driver create it on first connection.
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://localhost:3306/"
                + System.getProperty("wms.test.db", "wms_test") + "?createDatabaseIfNotExist=true");
    }

    @BeforeEach
    void cleanTables() {
        for (String table : TABLES) {
            jdbc.execute("DELETE FROM " + table);
        }
    }

    /** 发送JSON请求，返回响应内容 */
    protected String call(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    /** POST JSON，响应按JSON对象解析 */
    protected JSONObject postJson(String url, Object body) throws Exception {
        // A String body is sent as is, so callers can post raw JSON; any other object is
        // serialised by fastjson2.
        String json = body instanceof String s ? s : JSON.toJSONString(body);
        return JSON.parseObject(call(post(url).contentType(MediaType.APPLICATION_JSON).content(json)));
    }

    protected JSONObject getJson(String url) throws Exception {
        return JSON.parseObject(call(get(url)));
    }

    /** 某表满足条件的行数 */
    protected int count(String table, String where, Object... args) {
        // Table and condition are pasted into the SQL and only args are bound, e.g. count("task",
        // "vehicle_no = ?", "V1").
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where, Integer.class, args);
    }

    /** 另一事务占用库位后暂不提交，等请求在该库位的行锁上等待时再提交，返回请求的回复 */
    protected JSONObject whileLocationIsTaken(String locationId, Callable<JSONObject> request) throws Exception {
        // A connection of its own, outside JdbcTemplate's calls, so its uncommitted update can
        // block the request.
        try (Connection other = jdbc.getDataSource().getConnection()) {
            // With autocommit off, the update's row lock is held until commit.
            other.setAutoCommit(false);
            PreparedStatement take = other.prepareStatement("UPDATE location SET location_status = 1, vehicle_id = 'OTHER' "
                    + "WHERE location_id = ?");
            take.setString(1, locationId);
            take.executeUpdate();
            // The request runs on another thread so this one can watch it block.
            FutureTask<JSONObject> reply = new FutureTask<>(request);
            new Thread(reply).start();
            // Stops once the request has finished or InnoDB lists a transaction waiting on a lock;
            // the commit then releases the row and the waiting request continues.
            while (!reply.isDone() && count("information_schema.innodb_trx", "trx_state = 'LOCK WAIT'") == 0) {
                // InnoDB 的事务表在0.1秒内未被读取时才刷新
                Thread.sleep(200);
            }
            other.commit();
            return reply.get();
        }
    }

    /** 数组中各对象某字段的取值 */
    protected static List<Object> values(JSONArray rows, String field) {
        return rows.stream().map(r -> ((JSONObject) r).get(field)).toList();
    }

    /** 表格响应中某字段的各行取值 */
    protected static List<Object> column(JSONObject rsp, String field) {
        return values(rsp.getJSONArray("rows"), field);
    }
}
