/*
 * Drives the task-status change and kitting-list clear endpoints through MockMvc, then checks the
 * rows left in task, task_record, stock, vehicle and location. Each test starts from tables the
 * base class has emptied, seeded here with stands, two free locations and two parts. Goods-in
 * requests then create the tasks being changed. A change sent to the WCS is observed in one of two
 * ways: either a child JVM running the stub prints each request and the test reads it line by
 * line, or an in-process HttpServer answers every call with a nonzero code. The wcs.url system
 * property links the service to whichever one is running and is cleared after each test.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 任务30–31：操作员更改任务状态（经 stubs/WcsStub.java 告知WCS），清空配料任务清单
 */
class TaskDealTest extends WmsTestBase {

    /**
     * Child JVM running the WCS stub; it stays null in tests that never call startWcs, which is
     * why the teardown checks it first.
     */
    private Process wcs;

    /** 站台电脑P1（本机IP），堆垛机S1及其入库、出库站台，两个空库位，一个零件 */
    @BeforeEach
    void seedWarehouse() {
        jdbc.update("INSERT INTO stand (stand_id, allow_in, allow_out, is_lock, stand_status, equipment_id, stand_type, "
                + "stand_ip) VALUES ('P1', 0, 0, 0, 0, NULL, 2, '127.0.0.1'), ('S1', 0, 0, 0, 0, 1, 3, NULL), "
                + "('IN1', 1, 0, 0, 0, 1, 1, NULL), ('OUT1', 0, 1, 0, 0, 1, 1, NULL)");
        // Both locations start free and unlocked on equipment 1; the reset test later moves the
        // goods-in task to L02.
        jdbc.update("INSERT INTO location (location_id, equipment_id, is_lock, location_status) "
                + "VALUES ('L01', 1, 0, 0), ('L02', 1, 0, 0)");
        jdbc.update("INSERT INTO part_info (material, item_desc, part_weight, sled) "
                + "VALUES ('P100', '螺栓', 0.5, '0'), ('P200', '垫片', 1, '0')");
    }

    @AfterEach
    void stopWcs() {
        // The property is JVM-wide, so clearing it keeps a later test from calling a port whose
        // process has been stopped.
        System.clearProperty("wcs.url");
        if (wcs != null) {
            wcs.destroy();
        }
    }

    /** 启动WCS替身，服务经 wcs.url 找到它；返回读取其输出的reader */
    private BufferedReader startWcs() throws Exception {
        // Runs the stub as a single-file source program on the same Java installation as the
        // tests; the relative path resolves against the working directory, port 0 makes it take a
        // free port, and stderr goes to the test console.
        wcs = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WcsStub.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(wcs.getInputStream(), StandardCharsets.UTF_8));
        String listening = out.readLine();
        assertThat(listening).startsWith("WcsStub listening on port ");
        System.setProperty("wcs.url", "http://127.0.0.1:" + listening.substring(listening.lastIndexOf(' ') + 1));
        return out;
    }

    /**
     * Posts a one-element goods-in list for a single vehicle and part.
     */
    private void goodsIn(String vehicle, String goods, int num) throws Exception {
        postJson("/wms/task/sendGoodsInTask", List.of(Map.of("vehicleNo", vehicle, "goodsId", goods, "goodsNum", num)));
    }

    /**
     * queryForMap needs exactly one task row for the vehicle and fails on zero or several.
     */
    private Map<String, Object> task(String vehicle) {
        return jdbc.queryForMap("SELECT task_id, task_group FROM task WHERE vehicle_no = ?", vehicle);
    }

    /**
     * Null status or destination values are accepted here, so the refusal test can send a request
     * with no status.
     */
    private JSONObject change(Object taskId, Integer status, String destination) throws Exception {
        JSONObject body = new JSONObject();
        body.put("taskId", taskId);
        body.put("taskStatus", status);
        body.put("destination", destination);
        body.put("userName", "admin");
        return postJson("/wms/taskDeal/changeTaskStatus", body);
    }

    @Test
    void operatorResetsFinishesAndCancelsTasksAndTellsTheWcs() throws Exception {
        BufferedReader wcsOut = startWcs();
        goodsIn("V1", "P100", 10);
        Map<String, Object> inTask = task("V1");

        // 操作员把任务列表中的一行改后提交，行中的时间按回复的格式读回
        JSONObject row = postJson("/wms/task/getTasks", Map.of("page", Map.of("pageNum", 1, "pageSize", 1), "param", Map.of()))
                .getJSONArray("rows").getJSONObject(0);
        // Only status, destination and user are overwritten; every other field of the list row
        // goes back as returned.
        row.putAll(Map.of("taskStatus", 0, "destination", "L02", "userName", "admin"));
        JSONObject reset = postJson("/wms/taskDeal/changeTaskStatus", row);

        assertThat(reset.getString("message")).isEqualTo("更新任务状态成功");
        // After the reset the task targets L02 with status 0, and L02 is reserved for V1 while its
        // own status stays 0.
        assertThat(count("task", "destination = 'L02' AND task_status = 0 AND user_name = 'admin'")).isOne();
        assertThat(count("location", "location_id = 'L02' AND vehicle_id = 'V1' AND location_status = 0")).isOne();
        // The WCS receives the task group as taskId, not the task id, so the check compares
        // against task_group.
        assertThat(wcsOut.readLine()).startsWith("ChangeTaskStatus ").contains("\"taskId\":\"" + inTask.get("task_group") + "\"")
                .contains("\"taskStatus\":0").contains("\"destination\":\"L02\"");

        // Status 2 finishes the inbound task: it moves to task_record with status 100, stock of 10
        // lands at L02, V1 becomes status 2 there, and the stub sees taskStatus 3.
        change(inTask.get("task_id"), 2, null);
        assertThat(count("task_record", "task_status = 100 AND destination = 'L02'")).isOne();
        assertThat(count("stock", "vehicle_id = 'V1' AND location_id = 'L02' AND real_num = 10 AND stock_status = 0")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 2 AND current_location = 'L02'")).isOne();
        assertThat(wcsOut.readLine()).contains("\"taskStatus\":3");

        // Taking out 4 of P100 leaves V1 with one outbound task, recorded below under a CK prefix.
        postJson("/wms/task/sendGoodsOutTask", Map.of("goodsId", "P100", "needNum", 4));
        // Status 1 cancels it: the task table empties, the record gets 998, the WCS gets 999, and
        // stock and vehicle keep their states from before the outbound request.
        change(task("V1").get("task_id"), 1, null);
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("task_record", "task_id LIKE 'CK%' AND task_status = 998")).isOne();
        assertThat(count("stock", "vehicle_id = 'V1' AND stock_status = 0")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 2")).isOne();
        assertThat(wcsOut.readLine()).contains("\"taskStatus\":999");
    }

    @Test
    void aChangeTheWcsRefusesIsReportedAndNotKept() throws Exception {
        // Answers every path with HTTP 200 but code 1, so the service must read the code in the
        // body rather than the HTTP status.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] reply = "{\"code\":1,\"message\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        // Bound to port 0, so the real port is read back after start.
        System.setProperty("wcs.url", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            goodsIn("V1", "P100", 10);

            assertThat(change(task("V1").get("task_id"), 2, null).getString("message")).isEqualTo("WCS未接受任务状态变更");

            // The refused finish leaves the task at status 0 and writes neither stock nor a task
            // record.
            assertThat(count("task", "vehicle_no = 'V1' AND task_status = 0")).isOne();
            assertThat(count("stock", "1 = 1") + count("task_record", "1 = 1")).isZero();
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    void operatorChangesThatAreRefused() throws Exception {
        // Sent before any task exists, so RK1 is unknown.
        assertThat(change("RK1", 0, null).getString("message")).isEqualTo("当前任务不存在");
        goodsIn("V1", "P100", 10);
        Object inTask = task("V1").get("task_id");
        assertThat(change(inTask, null, null).getString("message")).isEqualTo("请选择任务状态");
        // A new destination is only allowed together with status 0, so cancelling while moving to
        // L02 is refused.
        assertThat(change(inTask, 1, "L02").getString("message")).isEqualTo("更改库位必须重置任务");

        // Inserted directly with task_type 1 and prefix HK, which the endpoint refuses to cancel.
        jdbc.update("INSERT INTO task (task_id, task_type, task_status, task_group, vehicle_no, destination) "
                + "VALUES ('HK1', 1, 0, 'G1', 'V9', 'L02')");
        assertThat(change("HK1", 1, null).getString("message")).isEqualTo("回库任务不允许取消");
        // Neither refused change touched the two status-0 tasks, V1's and HK1.
        assertThat(count("task", "task_status = 0")).isEqualTo(2);
    }

    @Test
    void kittingListIsClearedOnlyWithoutOpenKateTasks() throws Exception {
        goodsIn("V1", "P100", 10);
        // Reporting status 100 under the task group completes each goods-in, so both vehicles hold
        // stock.
        postJson("/wms/task/sendTaskResult", Map.of("taskId", task("V1").get("task_group"), "taskStatus", 100, "vehicleNo", "V1"));
        goodsIn("V2", "P200", 5);
        postJson("/wms/task/sendTaskResult", Map.of("taskId", task("V2").get("task_group"), "taskStatus", 100, "vehicleNo", "V2"));
        postJson("/wms/task/sendGoodsOutTask", Map.of("goodsId", "P100", "needNum", 4));
        // An unfinished task carrying a kate_task_id is what blocks the clear below.
        jdbc.update("INSERT INTO task (task_id, task_type, task_status, vehicle_no, kate_task_id) VALUES ('CK9', 2, 0, 'V9', 'KT1')");

        JSONObject refused = postJson("/wms/taskDeal/deleteAllKateTasks", Map.of("userName", "admin"));

        assertThat(refused.getString("message")).isEqualTo("卡特任务未做完，不允许删除");
        // The refusal leaves both stock rows with quantity.
        assertThat(count("stock", "real_num > 0")).isEqualTo(2);

        // Only CK9 is removed; the outbound task created above is still in place when the clear
        // succeeds.
        jdbc.update("DELETE FROM task WHERE task_id = 'CK9'");
        assertThat(postJson("/wms/taskDeal/deleteAllKateTasks", Map.of("userName", "admin")).getString("message"))
                .isEqualTo("删除任务清单成功");
        // A successful clear zeroes the real, available and remaining amounts of both stock rows
        // instead of deleting them.
        assertThat(count("stock", "real_num = 0 AND available_num = 0 AND remain_num = 0")).isEqualTo(2);
    }
}
