/*
 * Drives the endpoints that outside systems call for MES notices, pallet inbound and task
 * outcomes, then checks the rows each call leaves in the order, task, location, vehicle and stock
 * tables. Private helpers seed depth-1 locations, post MES receipts, bind codes to a vehicle and
 * wrap the shuttle and WCS calls, so each test reads as a sequence of external messages followed
 * by table counts. The three callers answer in different shapes: MES uses numeric code 1 for
 * success and 0 for refusal, the shuttle endpoints use string codes such as "200", "400" and
 * "999", and WCS uses numeric 0, -1 or 999.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.util.DigestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 任务35–38：MES、四向车系统与 WCS 调入，任务完成与取消，以及无效请求体的回复格式
 */
class ExternalSystemsTest extends WmsTestBase {

    /**
     * Barcode fixtures of 22, 20 and 19 characters; the WCS tests expect the 22-character code to
     * give its task goods MAT0000001 and production date 2024-03-15, while the 19-character one is
     * used as a vehicle number bound to the 20-character code.
     */
    private static final String CODE22 = "MAT0000001240315X00012";
    private static final String CODE20 = "MAT00002240316YY0005";
    private static final String CODE19 = "V19CODE000000000001";

    /** depth 1 的库位：取到即用 */
    private void location(String id, String grade, int area, int lock) {
        // Each row gets depth 1 and location_status 0, so only grade, area and lock vary; tests
        // pass lock 1 to make a location unusable.
        jdbc.update("INSERT INTO location (location_id, ware_area, area_id, depth, is_lock, location_status) "
                + "VALUES (?, ?, ?, 1, ?, 0)", id, grade, area, lock);
    }

    private JSONObject receiptIn(String guid, String batch, String qty, String vehicleNo) throws Exception {
        // Map.of is immutable and refuses null values, so the fixed fields are copied into a
        // HashMap and VehicleNo is added only when given. ItemCode is the first eight characters
        // of the batch, e.g. MAT0000001240315 gives MAT00000, which the tests later expect as
        // goods_id; a batch shorter than eight characters throws before any request is sent.
        Map<String, Object> body = new HashMap<>(Map.of("guid", guid, "Type", 1, "Losnr", batch,
                "ItemCode", batch.substring(0, 8), "LotQty", qty, "Warehouse", "A"));
        if (vehicleNo != null) {
            body.put("VehicleNo", vehicleNo);
        }
        return postJson("/api/mes/ReceiptIn", body);
    }

    private void bind(String vehicleNo, String code) throws Exception {
        postJson("/wms/api/orderIn/bindingVehicle", Map.of("vehicleNo", vehicleNo, "code", code));
    }

    private static String md5(String requestId) {
        // Lowercase hex MD5 of the UTF-8 bytes; the tests pass the key separately so they can also
        // send a wrong or uppercased one.
        return DigestUtils.md5DigestAsHex(requestId.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject createInstoreTask(String pallet, String key) throws Exception {
        // The request id is always R- plus the pallet, so md5("R-" + pallet) is the matching key;
        // the source cell IN01 is fixed, and the tests later expect it as the task origin.
        return postJson("/api/container/createInstoreTask", Map.of("requestid", "R-" + pallet, "key", key,
                "palletno", pallet, "height", "1", "weight", "2", "fromcellno", "IN01"));
    }

    private JSONObject taskStateNotice(String taskId, String state) throws Exception {
        // Request id N1 with its matching key is fixed, so only the task id and state vary between
        // calls.
        return postJson("/api/container/taskStateNotice", Map.of("requestid", "N1", "key", md5("N1"),
                "wmstaskid", taskId, "taskstate", state));
    }

    private JSONObject requestIn(String point, String vehicleNo) throws Exception {
        return postJson("/api/wcs/requestIn", Map.of("point", point, "vehicleNo", vehicleNo));
    }

    private JSONObject taskResult(String taskId, int status) throws Exception {
        return postJson("/api/wcs/sendTaskResult", Map.of("taskId", taskId, "taskStatus", status));
    }

    private String taskTo(String destination) {
        // queryForObject needs exactly one row, so each test keeps at most one task per
        // destination; none or two would throw instead of returning null.
        return jdbc.queryForObject("SELECT task_id FROM task WHERE destination = ?", String.class, destination);
    }

    @Test
    void mesNoticesAreStoredOnceEach() throws Exception {
        // A valid receipt answers code 1 and stores one order with status 0, its quantity parsed
        // from the string 12.
        assertThat(receiptIn("g1", "MAT0000001240315", "12", null)).containsEntry("code", 1);
        assertThat(count("app_order_in", "guid = 'g1' AND batch_no = 'MAT0000001240315' AND goods_id = 'MAT00000' "
                + "AND goods_num = 12 AND ware_house = 'A' AND order_status = 0")).isEqualTo(1);
        // A repeated guid is refused even with a different batch, and the message carries the
        // guid.
        assertThat(receiptIn("g1", "OTHER-BATCH", "1", null).getString("message")).isEqualTo("该条记录已经存在，记录号：g1");
        // A new guid with the non-numeric quantity x is refused with code 0.
        assertThat(receiptIn("g2", "MAT0000001240315", "x", null)).containsEntry("code", 0);

        // One out notice with two lines is expected to store one order_out row per line, read back
        // in row_no order.
        Map<String, Object> out = Map.of("guid", "o1", "TransferNo", "T1", "FWarehouse", "四向车立体库", "Twarehouse", "W2",
                "Type", 1, "RDate", "2024-03-15", "Row", List.of(
                        Map.of("TransferLine", "1", "ItemCode", "G1", "Qty", "3", "Unit", "PCS"),
                        Map.of("TransferLine", "2", "ItemCode", "G2", "Qty", "4", "Unit", "PCS")));
        assertThat(postJson("/api/mes/OutNotice", out)).containsEntry("code", 1);
        assertThat(jdbc.queryForList("SELECT goods_id FROM order_out WHERE record_id = 'o1' AND order_id = 'T1' "
                + "AND delivery_time = '2024-03-15' ORDER BY row_no", String.class)).containsExactly("G1", "G2");
        // Resending the same out notice is refused, as is a repeated check notice below.
        assertThat(postJson("/api/mes/OutNotice", out)).containsEntry("code", 0);

        Map<String, Object> check = Map.of("guid", "c1", "InventoryNo", "PD01", "IWarehouse", "W1");
        assertThat(postJson("/api/mes/CheckNotice", check)).containsEntry("code", 1);
        assertThat(postJson("/api/mes/CheckNotice", check)).containsEntry("code", 0);
        // Expected total 4: one receipt from g1, two out lines and one check order; every refused
        // call added nothing.
        assertThat(count("app_order_in", "1 = 1") + count("order_out", "1 = 1") + count("order_check", "1 = 1"))
                .isEqualTo(4);
    }

    @Test
    void shuttleStoresABoundPalletInTheFirstFreeLocationOfItsGrade() throws Exception {
        // A1 sits in area 1 and A2 is locked, so the remaining candidates are B2 and C2, and the
        // test expects the pallet to go to B2.
        location("A1", "A", 1, 0);
        location("A2", "A", 2, 1);
        location("B2", "B", 2, 0);
        location("C2", "C", 2, 0);
        receiptIn("g1", "MAT0000001240315", "12", null);
        receiptIn("g2", "MAT00002240316", "5", null);
        // Both receipts are bound to vehicle V1 through their 22- and 20-character codes, so one
        // pallet carries two orders.
        bind("V1", CODE22);
        bind("V1", CODE20);

        JSONObject created = createInstoreTask("V1", md5("R-V1"));
        // Success answers string code 200 with destination and pallet, stores one type-1 task at
        // status 1 from IN01, moves both orders to status 3 and marks B2 occupied by V1.
        assertThat(created).containsEntry("code", "200").containsEntry("tocellno", "B2").containsEntry("palletno", "V1");
        String taskId = created.getString("wmstaskid");
        assertThat(count("task", "task_id = ? AND task_type = 1 AND task_status = 1 AND origin = 'IN01'", taskId))
                .isEqualTo(1);
        assertThat(count("app_order_in", "order_status = 3")).isEqualTo(2);
        assertThat(count("location", "location_id = 'B2' AND location_status = 1 AND vehicle_id = 'V1'")).isEqualTo(1);
        // With both orders at status 3 the pallet has nothing left to store, so a second create is
        // refused and no second task appears.
        assertThat(createInstoreTask("V1", md5("R-V1")).getString("message")).isEqualTo("条码：V1 不存在待入库的任务");
        assertThat(count("task", "1 = 1")).isEqualTo(1);

        // State 20 finishes the task: one stock row per bound order, MAT00000 with 12 and MAT00002
        // with 5, the vehicle at B2 and not empty, the orders deleted and the task at status 100.
        assertThat(taskStateNotice(taskId, "20")).containsEntry("code", "200");
        assertThat(jdbc.queryForList("SELECT goods_id, real_num FROM stock WHERE location_id = 'B2' AND vehicle_id = 'V1' "
                + "AND warehouse_name = '四向车立体库' AND stock_status = 0 ORDER BY goods_id"))
                .containsExactly(Map.of("goods_id", "MAT00000", "real_num", 12), Map.of("goods_id", "MAT00002", "real_num", 5));
        assertThat(count("vehicle", "vehicle_id = 'V1' AND current_location = 'B2' AND is_empty = 0")).isEqualTo(1);
        assertThat(count("app_order_in", "1 = 1")).isZero();
        assertThat(count("task", "task_status = 100")).isEqualTo(1);
    }

    @Test
    void shuttleChecksKeyPalletGradeTaskAndState() throws Exception {
        location("A2", "A", 2, 0);
        location("B2", "B", 2, 0);
        // This order comes from the manual add-order endpoint with grade C, vehicle P1 and no
        // goods fields; after finishing, the test expects an empty vehicle and no stock.
        postJson("/wms/api/orderIn/addOrderIn", Map.of("efSelect", "G", "abcSelect", "C", "vehicleNo", "P1"));

        // Only A2 and B2 exist, so the first request finds no location; the uppercased key is
        // refused, so the key comparison is case-sensitive, and an unknown pallet is refused.
        assertThat(createInstoreTask("P1", md5("R-P1")).getString("message")).isEqualTo("没有可用库位");
        assertThat(createInstoreTask("P1", md5("R-P1").toUpperCase()).getString("message")).isEqualTo("请求失败，密钥校验未通过");
        assertThat(createInstoreTask("P9", md5("R-P9")).getString("message")).isEqualTo("条码：P9 不存在待入库的任务");
        // Once C2 exists the same request succeeds and targets it.
        location("C2", "C", 2, 0);
        JSONObject created = createInstoreTask("P1", md5("R-P1"));
        assertThat(created).containsEntry("code", "200").containsEntry("tocellno", "C2");
        String taskId = created.getString("wmstaskid");

        // The key is computed from N2 while the request id is N1, so the notice is refused with
        // code 400.
        JSONObject wrongKey = postJson("/api/container/taskStateNotice", Map.of("requestid", "N1", "key", md5("N2"),
                "wmstaskid", taskId, "taskstate", "20"));
        assertThat(wrongKey).containsEntry("code", "400");
        // Neither an unknown task nor state 30 changes anything: the task is still at status 1.
        assertThat(taskStateNotice("T0", "20").getString("message")).isEqualTo("任务：T0 不存在");
        assertThat(taskStateNotice(taskId, "30").getString("message")).isEqualTo("不支持的任务状态：30");
        assertThat(count("task", "task_status = 1")).isEqualTo(1);

        assertThat(taskStateNotice(taskId, "20")).containsEntry("code", "200");
        assertThat(count("vehicle", "vehicle_id = 'P1' AND current_location = 'C2' AND is_empty = 1")).isEqualTo(1);
        assertThat(count("app_order_in", "1 = 1") + count("stock", "1 = 1")).isZero();
    }

    @Test
    void wcsRequestInUsesAreaOneAndItsTaskFinishesWithStatus100() throws Exception {
        // A0 is in area 2, so only A1 and A3 in area 1 are candidates for WCS requests.
        location("A0", "A", 2, 0);
        location("A1", "A", 1, 0);
        location("A3", "A", 1, 0);
        // g1 carries the 22-character code directly as its vehicle number, while g2 is reached
        // through the 19-character code bound to its 20-character one.
        receiptIn("g1", "MAT0000001240315", "12", CODE22);
        receiptIn("g2", "MAT00002240316", "5", null);
        bind(CODE19, CODE20);

        // A WCS task starts at status 0, unlike the shuttle's status 1, and its goods id and date
        // come from the 22-character code, not from the order's MAT00000.
        assertThat(requestIn("P01", CODE22)).containsEntry("code", 0);
        assertThat(count("task", "task_type = 1 AND task_status = 0 AND origin = 'P01' AND destination = 'A1' "
                + "AND goods_id = 'MAT0000001' AND production_date = '2024-03-15'")).isEqualTo(1);
        // The bound 19-character code gets A3 and keeps itself as the task's goods_id.
        assertThat(requestIn("P02", CODE19)).containsEntry("code", 0);
        assertThat(count("task", "destination = 'A3' AND goods_id = ?", CODE19)).isEqualTo(1);
        assertThat(count("app_order_in", "order_status = 3")).isEqualTo(2);
        assertThat(count("location", "location_status = 1 AND vehicle_id IN (?, ?)", CODE22, CODE19)).isEqualTo(2);

        // Reporting 100 for each task turns both into stock at their locations, deletes the orders
        // and leaves both tasks at status 100.
        assertThat(taskResult(taskTo("A1"), 100)).containsEntry("code", 0);
        assertThat(taskResult(taskTo("A3"), 100)).containsEntry("code", 0);
        assertThat(jdbc.queryForList("SELECT location_id, goods_id, real_num FROM stock ORDER BY location_id"))
                .containsExactly(Map.of("location_id", "A1", "goods_id", "MAT00000", "real_num", 12),
                        Map.of("location_id", "A3", "goods_id", "MAT00002", "real_num", 5));
        assertThat(count("app_order_in", "1 = 1")).isZero();
        assertThat(count("task", "task_status = 100")).isEqualTo(2);
    }

    @Test
    void wcsRefusesUnknownCodesLengthsAndTasks() throws Exception {
        location("A2", "A", 2, 0);
        // Before any receipt the 22-character code has no order, an unbound 19-character code is
        // answered 999, and a 5-character code is refused with its length in the message.
        assertThat(requestIn("P01", CODE22).getString("message")).startsWith("条码找不到入库单");
        assertThat(requestIn("P01", CODE19)).containsEntry("code", 999);
        assertThat(requestIn("P01", "SHORT").getString("message")).isEqualTo("条码长度错误5");
        receiptIn("g1", "MAT0000001240315", "12", CODE22);
        // With a receipt but only area-2 A2 available there is no location, and the failed request
        // leaves no task and the order still at status 0.
        assertThat(requestIn("P01", CODE22).getString("message")).isEqualTo("没有可用库位");
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("app_order_in", "order_status = 0")).isEqualTo(1);

        location("A1", "A", 1, 0);
        requestIn("P01", CODE22);
        String taskId = taskTo("A1");
        // An unknown task id and status 2 are both refused, leaving the task at status 0.
        assertThat(taskResult("T0", 100).getString("message")).isEqualTo("没有找到对应的任务");
        assertThat(taskResult(taskId, 2).getString("message")).isEqualTo("不处理的状态");
        assertThat(count("task", "task_id = ? AND task_status = 0", taskId)).isEqualTo(1);
    }

    @Test
    void inboundRequestsDoNotTakeALocationAnotherRequestHasJustTaken() throws Exception {
        location("A1", "A", 1, 0);
        location("A2", "A", 2, 0);
        receiptIn("g1", "MAT0000001240315", "12", CODE22);
        receiptIn("g2", "MAT00002240316", "5", null);
        bind("V1", CODE20);

        // Each request runs inside whileLocationIsTaken for the location it would pick; the WCS
        // call is expected to answer -1 and the shuttle call string 400.
        assertThat(whileLocationIsTaken("A1", () -> requestIn("P01", CODE22))).containsEntry("code", -1);
        assertThat(whileLocationIsTaken("A2", () -> createInstoreTask("V1", md5("R-V1")))).containsEntry("code", "400");

        // Afterwards both locations hold vehicle OTHER, and neither request has left a task or
        // moved an order to status 3.
        assertThat(count("location", "vehicle_id = 'OTHER'")).isEqualTo(2);
        assertThat(count("task", "1 = 1") + count("app_order_in", "order_status = 3")).isZero();
    }

    @Test
    void inboundTasksAreCancelledByWcs998AndShuttle21() throws Exception {
        location("A1", "A", 1, 0);
        location("A3", "A", 1, 0);
        receiptIn("g1", "MAT0000001240315", "12", CODE22);
        receiptIn("g2", "MAT00002240316", "5", null);
        bind(CODE19, CODE20);
        // 待入库的库存以条码为批次登记，申请入库时移到分得的库位
        for (String code : List.of(CODE22, CODE19)) {
            // Each code gets one stock row with quantity 1 and stock_status -2; after both
            // cancellations the test expects status 0.
            postJson("/wms/stock/addNewStock", Map.of("warehouseName", "四向车立体库", "batchNo", code, "goodsId", "G1",
                    "availableNum", 1, "realNum", 1, "stockStatus", -2));
        }
        requestIn("P01", CODE22);
        requestIn("P02", CODE19);
        assertThat(jdbc.queryForList("SELECT location_id FROM stock ORDER BY location_id", String.class))
                .containsExactly("A1", "A3");

        // WCS status 998 and shuttle state 21 both cancel: each task ends at 998 with a finish
        // time, both locations return to status 0 with vehicle_id set to an empty string, and both
        // stock rows go to status 0.
        assertThat(taskResult(taskTo("A1"), 998)).containsEntry("code", 0);
        assertThat(taskStateNotice(taskTo("A3"), "21")).containsEntry("code", "200");
        assertThat(count("task", "task_status = 998 AND finish_time IS NOT NULL")).isEqualTo(2);
        assertThat(count("location", "location_status = 0 AND vehicle_id = ''")).isEqualTo(2);
        assertThat(count("stock", "stock_status = 0")).isEqualTo(2);
    }

    @Test
    void invalidBodiesAreAnsweredInTheShapeOfTheirCaller() throws Exception {
        // IWarehouse is whitespace only; the reply is compared as an exact string, so field order
        // and spacing are part of what is checked.
        String mes = call(post("/api/mes/CheckNotice").contentType(MediaType.APPLICATION_JSON)
                .content("{\"guid\":\"c1\",\"InventoryNo\":\"PD01\",\"IWarehouse\":\" \"}"));
        assertThat(mes).isEqualTo("{\"code\":0,\"message\":\"盘点库别不允许为空或者空字符串\"}");

        // An empty shuttle key is answered with string code 999, not 400.
        JSONObject shuttle = createInstoreTask("P1", "");
        assertThat(shuttle).containsEntry("code", "999").containsEntry("message", "密钥不允许为空");

        // The WCS reply is also compared exactly, with a space after each colon and a numeric 999.
        String wcs = call(post("/api/wcs/requestIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"point\":\"\",\"vehicleNo\":\"" + CODE22 + "\"}"));
        assertThat(wcs).isEqualTo("{\"code\": 999, \"message\": \"点位不允许为空\"}");
        // None of the rejected bodies wrote a check order or a task.
        assertThat(count("order_check", "1 = 1") + count("task", "1 = 1")).isZero();
    }
}
