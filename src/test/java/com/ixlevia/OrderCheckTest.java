/*
 * Follows check orders from creation through execution into count tasks and on to their WCS
 * outcome. stock seeds an occupied area-2 location and its stock through the manual add-stock
 * endpoint; check orders come from the one-click endpoint or an MES check notice. Executing an
 * order by record id creates one count task per stocked location and removes the order. The WCS
 * result then decides the stock: 998 puts it back in store, while 100 removes it and records a
 * return order that deleteCheckAll clears.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * 任务34：盘点单（一键盘点、MES 盘点通知、执行生成盘点任务、取消），盘点任务由 WCS 反馈完成
 */
class OrderCheckTest extends WmsTestBase {

    private static final String CHECK = "/wms/api/orderCheck/";

    /** 区2库位及其上的库存，经人工添加库存接口放入 */
    private void stock(String locationId, String warehouse, String goodsId, int num) throws Exception {
        // The location is area 2 and occupied by vehicle V plus its id, e.g. VL1, which the return
        // order later carries as vehicle_no.
        jdbc.update("INSERT INTO location (location_id, ware_area, area_id, depth, is_lock, location_status, vehicle_id) "
                + "VALUES (?, 'A', 2, 1, 0, 1, ?)", locationId, "V" + locationId);
        postJson("/wms/stock/addNewStock", Map.of("warehouseName", warehouse, "locationId", locationId,
                "vehicleId", "V" + locationId, "goodsId", goodsId, "availableNum", num, "realNum", num, "stockStatus", 0));
    }

    private void checkNotice(String guid, String inventoryNo) throws Exception {
        // Every notice uses the same IWarehouse and differs only by guid and inventory number.
        postJson("/api/mes/CheckNotice", Map.of("guid", guid, "InventoryNo", inventoryNo, "IWarehouse", "100001"));
    }

    private JSONObject execute(String recordId) throws Exception {
        return JSON.parseObject(call(put(CHECK + "executeOrderCheck/" + recordId)));
    }

    /** 库位L1上放7件G1，执行盘点单c1，返回生成的盘点任务号 */
    private String countTaskOnL1() throws Exception {
        stock("L1", "四向车立体库", "G1", 7);
        checkNotice("c1", "PD01");
        execute("c1");
        // Only one task exists at this point, so queryForObject finds it.
        return jdbc.queryForObject("SELECT task_id FROM task", String.class);
    }

    @Test
    void checkOrdersBecomeCountTasksForTheStockedLocations() throws Exception {
        stock("L1", "四向车立体库", "G1", 7);
        stock("L2", "四向车立体库", "G2", 4);
        // L3 is in another warehouse, so only L1 and L2 get count tasks.
        stock("L3", "其他库", "G3", 1);
        // One-click answers code 1 and, together with c1, leaves two orders at status 0; a query
        // without orderStatus is expected to return none.
        assertThat(JSON.parseObject(call(post(CHECK + "downInventoryTask"))).getIntValue("code")).isEqualTo(1);
        checkNotice("c1", "PD01");
        assertThat(postJson(CHECK + "queryOrderCheck", Map.of("orderStatus", List.of(0))).getJSONArray("data")).hasSize(2);
        assertThat(postJson(CHECK + "queryOrderCheck", Map.of()).getJSONArray("data")).isEmpty();

        JSONObject executed = execute("c1");
        assertThat(executed.getIntValue("code")).isEqualTo(1);
        // Each task is type 3 at status 0 under group PD01 and copies its location's quantity into
        // operate_num and total_num.
        assertThat(jdbc.queryForList("SELECT origin, operate_num, total_num FROM task WHERE task_type = 3 "
                + "AND task_status = 0 AND task_group = 'PD01' AND remark1 = '盘点出库' ORDER BY origin"))
                .containsExactly(Map.of("origin", "L1", "operate_num", 7, "total_num", 7),
                        Map.of("origin", "L2", "operate_num", 4, "total_num", 4));
        // 每个料箱的任务都由 WmsUtils 生成任务号（30位数字），同一毫秒内也不重复
        assertThat(jdbc.queryForList("SELECT task_id FROM task", String.class)).doesNotHaveDuplicates()
                .allMatch(id -> id.matches("\\d{30}"));
        // The executed order is gone, leaving the one-click order, which deleteCheck removes once
        // and then reports as missing.
        assertThat(count("order_check", "record_id = 'c1'")).isZero();

        String other = jdbc.queryForObject("SELECT record_id FROM order_check", String.class);
        assertThat(JSON.parseObject(call(delete(CHECK + "deleteCheck/" + other))).getBooleanValue("data")).isTrue();
        assertThat(JSON.parseObject(call(delete(CHECK + "deleteCheck/" + other))).getString("msg")).isEqualTo("订单不存在");
        assertThat(count("order_check", "1 = 1")).isZero();
    }

    @Test
    void executeOrderCheckRefusesUnknownRecordsMissingStockAndBusyLocations() throws Exception {
        assertThat(execute("none").getString("msg")).isEqualTo("该条记录不存在");
        checkNotice("c1", "PD01");
        assertThat(execute("c1").getString("msg")).startsWith("该库别没有库存");

        // Once stock exists c1 executes; c2 then finds L1 already has a task and is refused with
        // code 0 naming L1, leaving one task and c2 in place.
        stock("L1", "四向车立体库", "G1", 7);
        assertThat(execute("c1").getIntValue("code")).isEqualTo(1);
        checkNotice("c2", "PD02");
        JSONObject busy = execute("c2");
        assertThat(busy.getIntValue("code")).isZero();
        assertThat(busy.getString("msg")).isEqualTo("该库位有任务在执行，请稍后再试，库位：L1");
        assertThat(count("task", "1 = 1")).isEqualTo(1);
        assertThat(count("order_check", "record_id = 'c2'")).isEqualTo(1);
    }

    @Test
    void cancelledCountTaskPutsTheStockBackInStore() throws Exception {
        String taskId = countTaskOnL1();

        // Status 998 cancels the count task and puts L1's stock back at status 0.
        assertThat(postJson("/api/wcs/sendTaskResult", Map.of("taskId", taskId, "taskStatus", 998)).getIntValue("code")).isZero();

        assertThat(count("task", "task_status = 998")).isEqualTo(1);
        assertThat(count("stock", "location_id = 'L1' AND stock_status = 0")).isEqualTo(1);
    }

    @Test
    void finishedCountTaskReturnsTheStockAndDeleteCheckAllClearsTheReturns() throws Exception {
        String taskId = countTaskOnL1();

        // Status 100 deletes the stock, frees L1 and creates one return order with status 2
        // carrying G1, 7, vehicle VL1 and the shuttle warehouse.
        JSONObject finished = postJson("/api/wcs/sendTaskResult", Map.of("taskId", taskId, "taskStatus", 100));
        assertThat(finished.getIntValue("code")).isZero();
        assertThat(count("task", "task_status = 100")).isEqualTo(1);
        assertThat(count("stock", "1 = 1")).isZero();
        assertThat(count("location", "location_id = 'L1' AND location_status = 0")).isEqualTo(1);
        assertThat(count("app_order_in", "remark = '盘点回库' AND goods_id = 'G1' AND goods_num = 7 AND vehicle_no = 'VL1' "
                + "AND ware_house = '四向车立体库' AND order_status = 2")).isEqualTo(1);

        // deleteCheckAll with path value x clears the return order; a second call reports that no
        // order exists.
        assertThat(JSON.parseObject(call(delete(CHECK + "deleteCheckAll/x"))).getBooleanValue("data")).isTrue();
        assertThat(count("app_order_in", "1 = 1")).isZero();
        assertThat(JSON.parseObject(call(delete(CHECK + "deleteCheckAll/x"))).getString("msg")).isEqualTo("订单不存在");
    }
}
