/*
 * Drives outbound orders from creation to completion. Stock is seeded through the manual stock
 * endpoint on occupied area-2 locations, addOrderOut records an order, and executeOrderOut turns
 * it into task rows and reserves stock. A result on /api/wcs/sendTaskResult then settles the
 * order. Status 100 removes the order and its stock, frees the location and writes any remainder
 * back as a return-to-store inbound row; 998 restores the stock instead. Empty pallets follow the
 * same path after addOrderByInsertEmpty or updateLocation places them.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * 任务33：出库单（物料出库、空托盘出库、空托盘入位），任务由 WCS 反馈完成
 */
class OrderOutTest extends WmsTestBase {

    private static final String OUT = "/wms/api/orderOut/";
    /**
     * Warehouse name sent with every manual stock entry.
     */
    private static final String WH = "四向车立体库";

    /** 区2的已占用库位 */
    private void location(String id, String vehicleId) {
        // location_status is 1 when a vehicle is given and 0 for an empty slot, so the same helper
        // seeds both stocked and free locations.
        jdbc.update("INSERT INTO location (location_id, ware_area, area_id, depth, is_lock, location_status, vehicle_id) "
                + "VALUES (?, 'A', 2, 1, 0, ?, ?)", id, vehicleId == null ? 0 : 1, vehicleId);
    }

    /** 经人工添加库存接口放入库存 */
    private void stock(String locationId, String vehicleId, String goodsId, int num) throws Exception {
        // The location is inserted before the stock is posted. A second stock row on an existing
        // location is posted directly instead, as the shared-location test does.
        location(locationId, vehicleId);
        postJson("/wms/stock/addNewStock", Map.of("warehouseName", WH, "locationId", locationId, "vehicleId", vehicleId,
                "goodsId", goodsId, "availableNum", num, "realNum", num, "stockStatus", 0));
    }

    private String addOrderOut(Map<String, Object> request) throws Exception {
        return postJson(OUT + "addOrderOut", request).getJSONObject("data").getString("rowId");
    }

    private JSONObject execute(String rowId) throws Exception {
        // Execution is a PUT with the row id in the path; the reply carries code and msg.
        return JSON.parseObject(call(put(OUT + "executeOrderOut/" + rowId)));
    }

    /** WCS 反馈任务完成 */
    private JSONObject finish(String taskId) throws Exception {
        // Status 100 marks completion; the cancellation test sends 998 instead.
        return postJson("/api/wcs/sendTaskResult", Map.of("taskId", taskId, "taskStatus", 100));
    }

    @Test
    void goodsOrderReservesStockAndItsFinishedTaskReturnsTheRest() throws Exception {
        stock("L1", "V1", "G1", 20);
        // 20 of G1 sit on L1/V1 against an order of 12. The G2 order has no stock and only makes
        // the status-0 query return two rows.
        String rowId = addOrderOut(Map.of("goodsId", "G1", "goodsNum", 12));
        addOrderOut(Map.of("goodsId", "G2", "goodsNum", 1));
        assertThat(postJson(OUT + "queryOrderOut", Map.of("orderStatus", List.of(0))).getJSONArray("data")).hasSize(2);

        assertThat(execute(rowId).getIntValue("code")).isZero();

        Map<String, Object> task = jdbc.queryForMap("SELECT * FROM task");
        // One task carries the whole order: type 2, from L1 on V1, moving 12 out of a total of 20,
        // with the order's row id stored in pick_stand.
        assertThat(task).containsEntry("task_type", 2).containsEntry("origin", "L1").containsEntry("vehicle_no", "V1")
                .containsEntry("operate_num", 12).containsEntry("total_num", 20).containsEntry("pick_stand", rowId);
        // Reservation lowers available_num from 20 to 20 − 12 = 8 and sets the stock to status 1.
        assertThat(jdbc.queryForMap("SELECT available_num, stock_status FROM stock"))
                .containsEntry("available_num", 8).containsEntry("stock_status", 1);
        assertThat(postJson(OUT + "queryOrderOut", Map.of("orderStatus", List.of(1), "searchStr", "G1"))
                .getJSONArray("data")).hasSize(1);

        // Completion deletes the order and the stock row, frees L1 with an empty-string vehicle
        // and keeps the task at status 100. It also creates a return-to-store inbound row for the
        // 8 left on V1, already at status 2.
        assertThat(finish((String) task.get("task_id")).getIntValue("code")).isZero();
        assertThat(count("order_out", "row_id = ?", rowId)).isZero();
        assertThat(count("stock", "1 = 1")).isZero();
        assertThat(count("location", "location_id = 'L1' AND location_status = 0 AND vehicle_id = ''")).isEqualTo(1);
        assertThat(count("task", "task_status = 100")).isEqualTo(1);
        assertThat(count("app_order_in", "goods_id = 'G1' AND goods_num = 8 AND vehicle_no = 'V1' AND order_status = 2 "
                + "AND remark = '回库'")).isEqualTo(1);
    }

    @Test
    void cancelledOutTaskPutsTheStockBackInStore() throws Exception {
        stock("L1", "V1", "G1", 20);
        execute(addOrderOut(Map.of("goodsId", "G1", "goodsNum", 5)));
        String taskId = jdbc.queryForObject("SELECT task_id FROM task", String.class);

        // Status 998 keeps the task under that status and sets the stock back to 0 on its
        // location.
        assertThat(postJson("/api/wcs/sendTaskResult", Map.of("taskId", taskId, "taskStatus", 998)).getIntValue("code")).isZero();

        assertThat(count("task", "task_status = 998")).isEqualTo(1);
        assertThat(count("stock", "location_id = 'L1' AND stock_status = 0")).isEqualTo(1);
    }

    @Test
    void stockRowsSharingALocationGiveOneTaskCarryingTheirSum() throws Exception {
        stock("L1", "V1", "G1", 10);
        // A second 5-unit row on the same location and vehicle, posted without re-creating the
        // location.
        postJson("/wms/stock/addNewStock", Map.of("warehouseName", WH, "locationId", "L1", "vehicleId", "V1",
                "goodsId", "G1", "availableNum", 5, "realNum", 5, "stockStatus", 0));

        assertThat(execute(addOrderOut(Map.of("goodsId", "G1", "goodsNum", 12))).getIntValue("code")).isZero();

        // Ten plus five on one location give a single task of 12, and the two rows keep 15 − 12 =
        // 3 available between them.
        assertThat(jdbc.queryForList("SELECT operate_num FROM task", Integer.class)).containsExactly(12);
        assertThat(jdbc.queryForObject("SELECT SUM(available_num) FROM stock", Integer.class)).isEqualTo(3);
    }

    @Test
    void updateLocationPutsStoredEmptyPalletsOnTheirLocations() throws Exception {
        location("L1", null);
        jdbc.update("INSERT INTO vehicle (vehicle_id, current_location, vehicle_status, is_empty) VALUES ('P1', 'L1', 2, 1)");

        // Takes an empty body. It finds pallet P1 recorded at L1 with status 2 and empty, and
        // marks L1 occupied by it.
        postJson(OUT + "updateLocation", Map.of());

        assertThat(count("location", "location_id = 'L1' AND location_status = 1 AND vehicle_id = 'P1'")).isEqualTo(1);
    }

    @Test
    void emptyPalletIsPutInAndSentOut() throws Exception {
        location("L1", null);
        // Places pallet P1 on free L1, marking the location occupied and creating an empty vehicle
        // row. An unknown location gives a plain failure message.
        JSONObject in = postJson(OUT + "addOrderByInsertEmpty", Map.of("vehicleNo", "P1", "location", "L1"));
        assertThat(in.getIntValue("code")).isZero();
        assertThat(count("location", "location_id = 'L1' AND location_status = 1 AND vehicle_id = 'P1'")).isEqualTo(1);
        assertThat(count("vehicle", "vehicle_id = 'P1' AND current_location = 'L1' AND is_empty = 1")).isEqualTo(1);
        assertThat(postJson(OUT + "addOrderByInsertEmpty", Map.of("vehicleNo", "P2", "location", "NONE"))
                .getString("msg")).isEqualTo("添加失败");

        // An order with only vehicleNo is an empty-pallet outbound, and its task starts at the
        // pallet's location.
        String rowId = addOrderOut(Map.of("vehicleNo", "P1"));
        assertThat(execute(rowId).getIntValue("code")).isZero();
        Map<String, Object> task = jdbc.queryForMap("SELECT * FROM task");
        assertThat(task).containsEntry("origin", "L1").containsEntry("remark1", "空托盘出库");

        // Finishing it deletes the order and the vehicle row and frees L1.
        assertThat(finish((String) task.get("task_id")).getIntValue("code")).isZero();
        assertThat(count("order_out", "1 = 1")).isZero();
        assertThat(count("vehicle", "1 = 1")).isZero();
        assertThat(count("location", "location_id = 'L1' AND location_status = 0")).isEqualTo(1);
    }

    @Test
    void executeOrderOutSpreadsOverStockRowsAndRefusesWhatItCannotServe() throws Exception {
        // Two stocks give 20 + 25 = 45 units of G1 for the limits below.
        stock("L1", "V1", "G1", 20);
        stock("L2", "V2", "G1", 25);

        // Creation needs a quantity above zero and a goodsId. Execution refuses an unknown row id,
        // and it refuses an empty-pallet order for V1 because V1 holds stock.
        assertThat(postJson(OUT + "addOrderOut", Map.of("goodsId", "G1", "goodsNum", 0)).getString("msg"))
                .isEqualTo("数量必须大于0");
        assertThat(postJson(OUT + "addOrderOut", Map.of("goodsNum", 1)).getString("msg")).isEqualTo("物料号不能为空");
        assertThat(execute("unknown").getString("msg")).isEqualTo("执行失败，该任务不存在，请刷新后再试");
        assertThat(execute(addOrderOut(Map.of("vehicleNo", "V1"))).getString("msg")).isEqualTo("该托盘不是空托盘，请检查");

        // 46 exceeds the 45 held, so nothing is reserved: no task is written and both stocks stay
        // at status 0.
        JSONObject tooMany = execute(addOrderOut(Map.of("goodsId", "G1", "goodsNum", 46)));
        assertThat(tooMany.getString("msg")).startsWith("该物料库存不足");
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("stock", "stock_status = 0")).isEqualTo(2);

        // 30 is spread over both locations, one task each, with operate_num summing to 30 and 45 −
        // 30 = 15 left available. How the 30 splits between them is not pinned.
        assertThat(execute(addOrderOut(Map.of("goodsId", "G1", "goodsNum", 30))).getIntValue("code")).isZero();
        assertThat(jdbc.queryForObject("SELECT SUM(operate_num) FROM task", Integer.class)).isEqualTo(30);
        assertThat(jdbc.queryForList("SELECT origin FROM task", String.class)).containsExactlyInAnyOrder("L1", "L2");
        // 每个料箱的任务都由 WmsUtils 生成任务号（30位数字），同一毫秒内也不重复
        assertThat(jdbc.queryForList("SELECT task_id FROM task", String.class)).doesNotHaveDuplicates()
                .allMatch(id -> id.matches("\\d{30}"));
        assertThat(jdbc.queryForObject("SELECT SUM(available_num) FROM stock", Integer.class)).isEqualTo(15);
        assertThat(count("stock", "stock_status = 1")).isEqualTo(2);

        // G3 has no stock, yet its order can be created and deleted; the second delete reports the
        // order missing.
        String rowId = addOrderOut(Map.of("goodsId", "G3", "goodsNum", 1));
        assertThat(JSON.parseObject(call(delete(OUT + "deleteOrderOut/" + rowId))).getBooleanValue("data")).isTrue();
        assertThat(JSON.parseObject(call(delete(OUT + "deleteOrderOut/" + rowId))).getString("msg")).isEqualTo("订单不存在");
    }
}
