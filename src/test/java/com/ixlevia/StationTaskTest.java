/*
 * Exercises the tasks a station PC issues under /wms/task/: goods inbound, goods outbound,
 * whole-box outbound and stock counts. It also covers the WCS feedback, box arrival, picking
 * completion and task-list calls that follow them. Requests from the test's own address match
 * stand P1's stand_ip and are accepted; the same calls with x-forwarded-for set to another address
 * are refused. Each task moves stock, vehicle and location rows through status codes that the
 * tests read back, and status-100 feedback moves finished tasks into task_record. Helpers chain
 * the calls in their required order, such as inbound then feedback to store a box.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 任务22–29：站台电脑下发的入库、出库、出箱、盘点任务，任务反馈、箱子到达、拣货完成与任务列表
 */
class StationTaskTest extends WmsTestBase {

    /** 站台电脑P1（本机IP），堆垛机S1，其入库站台IN1、出库站台OUT1，三个空库位，两个零件 */
    @BeforeEach
    void seedWarehouse() {
        // IN1 and OUT1 share equipment 1 with stacker S1 and the three locations below. The tests
        // show tasks taking their inbound and outbound stands from that shared equipment.
        stand("P1", 0, 0, null, 2, "127.0.0.1");
        stand("S1", 0, 0, 1, 3, null);
        stand("IN1", 1, 0, 1, 1, null);
        stand("OUT1", 0, 1, 1, 1, null);
        for (String id : new String[]{"L01", "L02", "L03"}) {
            jdbc.update("INSERT INTO location (location_id, equipment_id, is_lock, location_status) VALUES (?, 1, 0, 0)", id);
        }
        // P100's part_weight 0.5 gives weight 10 × 0.5 = 5 on count tasks. Its sled 0.5 yields
        // shelf_life 0.5 and an expiry six months after the production date, while P200's sled 0
        // leaves both dates null.
        jdbc.update("INSERT INTO part_info (material, item_desc, vendor_id, part_weight, sled) VALUES "
                + "('P100', '螺栓', 'VD1', 0.5, '0.5'), ('P200', '垫片', 'VD1', 1, '0')");
    }

    /**
     * equipment and ip may be null; P1 has no equipment and is the only stand with an ip.
     */
    private void stand(String id, int allowIn, int allowOut, Integer equipment, int type, String ip) {
        jdbc.update("INSERT INTO stand (stand_id, allow_in, allow_out, is_lock, stand_status, equipment_id, stand_type, stand_ip) "
                + "VALUES (?, ?, ?, 0, 0, ?, ?, ?)", id, allowIn, allowOut, equipment, type, ip);
    }

    /** 入库：物料号与数量成对给出 */
    private JSONObject goodsIn(String vehicle, Object... goodsAndNums) throws Exception {
        // Arguments alternate goods id and quantity, so their count must be even. Each entry
        // repeats the vehicle, a fixed production date and the user.
        List<Map<String, Object>> body = new ArrayList<>();
        for (int i = 0; i < goodsAndNums.length; i += 2) {
            body.add(Map.of("vehicleNo", vehicle, "goodsId", goodsAndNums[i], "goodsNum", goodsAndNums[i + 1],
                    "productionDate", "2024-03-01", "userName", "op"));
        }
        return postJson("/wms/task/sendGoodsInTask", body);
    }

    /** WCS对载具当前任务的反馈，任务号为任务组号 */
    private JSONObject feedback(String vehicle, int status) throws Exception {
        // Reads one task of the vehicle and reports on its task_group with that task's
        // destination. queryForMap throws when the vehicle has no task, so call this only while
        // one exists.
        Map<String, Object> task = jdbc.queryForMap("SELECT task_group, destination FROM task WHERE vehicle_no = ? LIMIT 1", vehicle);
        return postJson("/wms/task/sendTaskResult", Map.of("taskId", task.get("task_group"), "taskStatus", status,
                "vehicleNo", vehicle, "destination", task.get("destination")));
    }

    private void store(String vehicle, Object... goodsAndNums) throws Exception {
        // Inbound then completion: afterwards the box is stored, its stock is at status 0 and the
        // vehicle is at status 2.
        goodsIn(vehicle, goodsAndNums);
        feedback(vehicle, 100);
    }

    private JSONObject goodsOut(String goods, Integer num) throws Exception {
        return postJson("/wms/task/sendGoodsOutTask", Map.of("goodsId", goods, "needNum", num, "userName", "op"));
    }

    /** 出库到站台：出库、反馈完成、箱子到达P1 */
    private void outToStation(String vehicle, int num) throws Exception {
        // Always requests P100, so the vehicle must hold that part. The completion brings the box
        // to OUT1, and boxArrive then moves it to P1.
        goodsOut("P100", num);
        feedback(vehicle, 100);
        postJson("/wms/task/boxArrive", Map.of("vehicleNo", vehicle, "pickStand", "P1"));
    }

    /** 从别的IP（非站台电脑）发出的请求 */
    private JSONObject fromOtherIp(String url, Object body) throws Exception {
        // Sets x-forwarded-for to an address that no seeded stand has.
        return JSON.parseObject(call(post(url).header("x-forwarded-for", "10.9.9.9")
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body))));
    }

    private String taskId(String vehicle) {
        // queryForObject needs exactly one task row for the vehicle, which holds after
        // outToStation or after a count has started.
        return jdbc.queryForObject("SELECT task_id FROM task WHERE vehicle_no = ?", String.class, vehicle);
    }

    @Test
    void goodsInTaskFinishedByTheWcsStoresTheStock() throws Exception {
        // Two goods on V1 give two RK-prefixed inbound tasks at status 0, from IN1 to L01, the
        // first free location.
        JSONObject rsp = goodsIn("V1", "P100", 10, "P200", 5);

        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(count("task", "task_id LIKE 'RK%' AND task_type = 1 AND task_status = 0 AND origin = 'IN1' "
                + "AND destination = 'L01' AND vehicle_no = 'V1'")).isEqualTo(2);
        assertThat(count("task", "goods_id = 'P100' AND goods_name = '螺栓' AND DATE(expiration_date) = '2024-09-01'")).isOne();
        assertThat(count("task", "goods_id = 'P200' AND production_date IS NULL AND expiration_date IS NULL")).isOne();
        // The location and the vehicle are reserved as soon as the tasks are created, before any
        // feedback.
        assertThat(count("location", "location_id = 'L01' AND location_status = 1 AND vehicle_id = 'V1'")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 1 AND current_location = 'L01' AND is_empty = 0")).isOne();

        // Completion moves both tasks to task_record with a finish time and writes one stock row
        // per part, with real, remain and available all equal to the quantity.
        assertThat(feedback("V1", 100).getString("message")).isEqualTo("任务处理成功");
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("task_record", "task_id LIKE 'RK%' AND task_status = 100 AND finish_time IS NOT NULL")).isEqualTo(2);
        assertThat(count("stock", "vehicle_id = 'V1' AND location_id = 'L01' AND goods_id = 'P100' AND goods_name = '螺栓' "
                + "AND real_num = 10 AND remain_num = 10 AND available_num = 10 AND stock_status = 0 AND shelf_life = 0.5")).isOne();
        assertThat(count("stock", "vehicle_id = 'V1' AND goods_id = 'P200' AND real_num = 5 AND stock_status = 0")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 2")).isOne();

        // With L01 now occupied, the next inbound goes to L02.
        goodsIn("V2", "P100", 1);
        assertThat(count("task", "vehicle_no = 'V2' AND destination = 'L02'")).isOne();
    }

    @Test
    void goodsInDoesNotTakeALocationAnotherRequestHasJustTaken() throws Exception {
        // whileLocationIsTaken lets another holder claim L01 during the call. The inbound then
        // fails, writes no task or vehicle, and leaves L01 with the other holder.
        assertThat(whileLocationIsTaken("L01", () -> goodsIn("V1", "P100", 10)).getString("message"))
                .isEqualTo("入库错误：库位已被占用，请稍后重试");

        assertThat(count("task", "1 = 1") + count("vehicle", "1 = 1")).isZero();
        assertThat(count("location", "location_id = 'L01' AND vehicle_id = 'OTHER'")).isOne();
    }

    @Test
    void goodsInRefusesOtherCallersAndBusyVehicles() throws Exception {
        Map<String, Object> goods = Map.of("vehicleNo", "V1", "goodsId", "P100", "goodsNum", 1);
        // A call from another address creates nothing.
        assertThat(fromOtherIp("/wms/task/sendGoodsInTask", List.of(goods)).getString("message")).isEqualTo("请用站台电脑下发任务");
        assertThat(count("task", "1 = 1")).isZero();

        goodsIn("V1", "P100", 10);
        // A second inbound while the first task is open is refused. Once completed, the box is in
        // stock and is refused again, and neither attempt leaves a task.
        assertThat(goodsIn("V1", "P100", 10).getString("message")).isEqualTo("该载具存在其他任务，请勿重复入库！");
        feedback("V1", 100);
        assertThat(goodsIn("V1", "P100", 10).getString("message")).isEqualTo("该托盘已经在库存中，请勿重复入库！");
        assertThat(count("task", "1 = 1")).isZero();
    }

    @Test
    void goodsOutTakesTheNeedFromTheStocksInTurn() throws Exception {
        // V1 on L01 holds 10 and V2 on L02 holds 5.
        store("V1", "P100", 10);
        store("V2", "P100", 5);

        JSONObject rsp = goodsOut("P100", 12);

        assertThat(rsp.getIntValue("code")).isZero();
        // 12 is taken in turn: all 10 from V1, then 12 − 10 = 2 from V2, with one CK task each
        // picked at P1 via OUT1. That leaves remain_num 0 and 5 − 2 = 3, both stocks at status 1
        // and both vehicles at status 3.
        assertThat(count("task", "task_id LIKE 'CK%' AND task_type = 2 AND task_status = 0 AND pick_stand = 'P1' "
                + "AND destination = 'OUT1'")).isEqualTo(2);
        assertThat(count("task", "vehicle_no = 'V1' AND origin = 'L01' AND operate_num = 10 AND total_num = 10")).isOne();
        assertThat(count("task", "vehicle_no = 'V2' AND origin = 'L02' AND operate_num = 2 AND total_num = 5")).isOne();
        assertThat(count("stock", "vehicle_id = 'V1' AND remain_num = 0 AND stock_status = 1")).isOne();
        assertThat(count("stock", "vehicle_id = 'V2' AND remain_num = 3 AND stock_status = 1")).isOne();
        assertThat(count("vehicle", "vehicle_status = 3")).isEqualTo(2);
    }

    @Test
    void goodsOutRefusals() throws Exception {
        // Refusals in order: another address, an empty part, a zero quantity and a part with no
        // stock.
        assertThat(fromOtherIp("/wms/task/sendGoodsOutTask", Map.of("goodsId", "P100", "needNum", 1)).getString("message"))
                .isEqualTo("请用站台电脑下发任务");
        assertThat(goodsOut("", 1).getString("message")).isEqualTo("物料号和数量必须输入，请确认！");
        assertThat(goodsOut("P100", 0).getString("message")).isEqualTo("物料号和数量必须输入，请确认！");
        assertThat(goodsOut("P100", 1).getString("message")).isEqualTo("选择的库存不存在，无法出库！");

        store("V1", "P100", 10);
        // Asking 15 of the 10 held still succeeds with code 0. It sends the 10 available and
        // reports the shortfall in the message.
        JSONObject shortOf = goodsOut("P100", 15);
        assertThat(shortOf.getIntValue("code")).isZero();
        assertThat(shortOf.getString("message")).startsWith("当前可用数量不足");
        assertThat(count("task", "operate_num = 10")).isOne();
    }

    @Test
    void vehicleOutSendsTheWholeBoxAndIsRecordedWhenItLeaves() throws Exception {
        store("V1", "P100", 10, "P200", 5);

        // The whole box goes out as one RKCK task with goods_id 000000000, from L01 to OUT1 for
        // pick stand P1. Every stock row in the box becomes status 1.
        JSONObject rsp = postJson("/wms/task/vehicleOut", Map.of("vehicleNo", "V1", "needNum", 10, "userName", "op"));

        assertThat(rsp.getString("message")).isEqualTo("箱号V1生成出库任务成功");
        assertThat(count("task", "task_id LIKE 'RKCK%' AND task_type = 2 AND goods_id = '000000000' AND origin = 'L01' "
                + "AND destination = 'OUT1' AND pick_stand = 'P1'")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 3")).isOne();
        assertThat(count("stock", "goods_id = 'P100' AND stock_status = 1")).isOne();
        assertThat(count("stock", "goods_id = 'P200' AND stock_status = 1")).isOne();

        // Completion archives the task and moves both stock rows to status 3 at OUT1.
        feedback("V1", 100);
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("task_record", "task_id LIKE 'RKCK%' AND task_status = 100")).isOne();
        assertThat(count("stock", "stock_status = 3 AND current_location = 'OUT1'")).isEqualTo(2);

        // The box is no longer in store, so a second request is refused; an empty box id and
        // another address are refused too.
        assertThat(postJson("/wms/task/vehicleOut", Map.of("vehicleNo", "V1", "needNum", 1)).getString("message"))
                .isEqualTo("当前箱子不可用，请确认！");
        assertThat(postJson("/wms/task/vehicleOut", Map.of("vehicleNo", "", "needNum", 1)).getString("message"))
                .isEqualTo("箱号必须输入，请确认！");
        assertThat(fromOtherIp("/wms/task/vehicleOut", Map.of("vehicleNo", "V1", "needNum", 1)).getString("message"))
                .isEqualTo("请用站台电脑下发任务");
    }

    /** 堆垛机S2及其入库站台IN2（无出库站台），其库位L09上停着载具V9 */
    private void secondStacker(int vehicleStatus) {
        // Equipment 2 has its stacker and inbound stand but no outbound stand; vehicleStatus lets
        // each test set V9's state.
        stand("S2", 0, 0, 2, 3, null);
        stand("IN2", 1, 0, 2, 1, null);
        jdbc.update("INSERT INTO location (location_id, equipment_id, is_lock, location_status, vehicle_id) VALUES ('L09', 2, 0, 1, 'V9')");
        jdbc.update("INSERT INTO vehicle (vehicle_id, current_location, vehicle_status, is_empty) VALUES ('V9', 'L09', ?, 0)", vehicleStatus);
    }

    @Test
    void goodsOutSkipsStockWhoseStackerHasNoOutStand() throws Exception {
        secondStacker(2);
        // Stock on V9 is inserted directly with 5 units, and V1 is then stored normally with 10.
        jdbc.update("INSERT INTO stock (stock_id, location_id, vehicle_id, goods_id, remain_num, real_num, stock_status) "
                + "VALUES ('S9', 'L09', 'V9', 'P100', 5, 5, 0)");
        store("V1", "P100", 10);

        // Of the 12 asked, V9 is skipped with a message naming it and only V1's 10 are sent. S9
        // keeps status 0 and its 5 units.
        JSONObject rsp = goodsOut("P100", 12);

        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(rsp.getString("message")).contains("当前库存所在载具V9的出库站台不可用！");
        assertThat(count("task", "vehicle_no = 'V1' AND destination = 'OUT1' AND operate_num = 10")).isOne();
        assertThat(count("task", "vehicle_no = 'V9'")).isZero();
        assertThat(count("stock", "stock_id = 'S9' AND stock_status = 0 AND remain_num = 5")).isOne();
    }

    @Test
    void goodsInOfAKnownVehicleEntersAtTheStandOfItsLocationsStacker() throws Exception {
        // V9 is already known at L09 with status 3, so its inbound enters at IN2 and returns to
        // L09 instead of taking a free location under S1.
        secondStacker(3);

        assertThat(goodsIn("V9", "P200", 1).getIntValue("code")).isZero();

        assertThat(count("task", "vehicle_no = 'V9' AND origin = 'IN2' AND destination = 'L09'")).isOne();
    }

    @Test
    void stockCountSendsEveryBoxOfThePart() throws Exception {
        // Two boxes of P100, holding 10 and 4.
        store("V1", "P100", 10);
        store("V2", "P100", 4);
        assertThat(fromOtherIp("/wms/task/sendInventoryTask", Map.of("goodsId", "P100")).getString("message"))
                .isEqualTo("请用站台电脑下发盘库任务");

        JSONObject rsp = postJson("/wms/task/sendInventoryTask", Map.of("goodsId", "P100", "userName", "op"));

        assertThat(rsp.getString("message")).isEqualTo("创建盘库任务成功");
        assertThat(rsp.getJSONObject("returnData").getString("goodsId")).isEqualTo("P100");
        // Every box holding the part is sent as a PDCK task of type 3 and priority 2, with
        // operate_num 0.
        assertThat(count("task", "task_id LIKE 'PDCK%' AND task_type = 3 AND task_priority = 2 AND destination = 'OUT1' "
                + "AND pick_stand = 'P1' AND operate_num = 0")).isEqualTo(2);
        // total_num is the stored 10, and weight is 10 × 0.5 = 5 from P100's part weight.
        assertThat(count("task", "vehicle_no = 'V1' AND total_num = 10 AND weight = 5")).isOne();
        // Each stock is flagged for counting, set to status 1 and linked through inventory_task_id
        // to its own vehicle's task.
        assertThat(count("stock s JOIN task t ON t.task_id = s.inventory_task_id",
                "s.is_inventory = 1 AND s.stock_status = 1 AND s.vehicle_id = t.vehicle_no")).isEqualTo(2);
        assertThat(count("vehicle", "vehicle_status = 3")).isEqualTo(2);

        // A second count of P100 is refused while its tasks exist; a part with no stock and an
        // empty part id are refused too.
        assertThat(postJson("/wms/task/sendInventoryTask", Map.of("goodsId", "P100")).getString("message"))
                .isEqualTo("当前零件存在其他任务，请勿执行盘点");
        assertThat(postJson("/wms/task/sendInventoryTask", Map.of("goodsId", "P200")).getString("message")).isEqualTo("当前零件无库存");
        assertThat(postJson("/wms/task/sendInventoryTask", Map.of("goodsId", "")).getString("message")).isEqualTo("请选择盘点零件");
    }

    @Test
    void taskFeedbackRunsFailsAndCancels() throws Exception {
        // Statuses 2 and 999 are only recorded on the open task, which stays in place.
        goodsIn("V1", "P100", 10);
        feedback("V1", 2);
        assertThat(count("task", "vehicle_no = 'V1' AND task_status = 2")).isOne();
        feedback("V1", 999);
        assertThat(count("task", "vehicle_no = 'V1' AND task_status = 999")).isOne();

        store("V2", "P100", 5);
        // Cancelling the outbound with 998 archives the task under that status and returns the
        // vehicle to 2 and the stock to 0.
        goodsOut("P100", 3);
        assertThat(feedback("V2", 998).getIntValue("code")).isZero();
        assertThat(count("task", "vehicle_no = 'V2'")).isZero();
        assertThat(count("task_record", "vehicle_no = 'V2' AND task_id LIKE 'CK%' AND task_status = 998")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V2' AND vehicle_status = 2")).isOne();
        assertThat(count("stock", "vehicle_id = 'V2' AND stock_status = 0")).isOne();

        // A task group that matches nothing is refused.
        JSONObject unknown = postJson("/wms/task/sendTaskResult", Map.of("taskId", "NOGROUP", "taskStatus", 100, "vehicleNo", "V1"));
        assertThat(unknown.getString("message")).isEqualTo("任务号不正确");
    }

    @Test
    void boxArrivingAtThePickStandStartsPicking() throws Exception {
        store("V1", "P100", 10);
        goodsOut("P100", 4);
        // Completion of the outbound leg leaves the task open at status 3, with the stock at OUT1
        // in status 3.
        feedback("V1", 100);
        assertThat(count("task", "task_status = 3")).isOne();
        assertThat(count("stock", "stock_status = 3 AND current_location = 'OUT1'")).isOne();

        // Arrival at P1 moves the task to 6 and the stock to status 4 at P1. A second arrival
        // finds no task waiting for the box.
        JSONObject rsp = postJson("/wms/task/boxArrive", Map.of("vehicleNo", "V1", "pickStand", "P1"));

        assertThat(rsp.getString("message")).isEqualTo("成功");
        assertThat(count("task", "task_status = 6")).isOne();
        assertThat(count("stock", "stock_status = 4 AND current_location = 'P1'")).isOne();
        assertThat(postJson("/wms/task/boxArrive", Map.of("vehicleNo", "V1", "pickStand", "P1")).getString("message"))
                .isEqualTo("当前反馈的箱号没有对应的任务");
    }

    @Test
    void finishPickingRecordsThePickAndSendsTheBoxBack() throws Exception {
        store("V1", "P100", 10);
        outToStation("V1", 4);
        String pickTask = taskId("V1");

        // Picking 4 of 10 archives the pick task with operate_num 4 and leaves 10 − 4 = 6 in
        // status 6. It also sets the vehicle to 1 and creates an HK return task from IN1 back to
        // L01 for those 6.
        JSONObject rsp = postJson("/wms/task/finishPicking", Map.of("taskId", pickTask, "vehicleNo", "V1", "pickNum", 4));

        assertThat(rsp.getString("message")).isEqualTo("成功");
        assertThat(count("task_record", "task_id = ? AND task_status = 100 AND operate_num = 4", pickTask)).isOne();
        assertThat(count("stock", "vehicle_id = 'V1' AND real_num = 6 AND remain_num = 6 AND stock_status = 6")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 1")).isOne();
        assertThat(count("task", "task_id LIKE 'HK%' AND task_type = 1 AND task_status = 0 AND origin = 'IN1' "
                + "AND destination = 'L01' AND goods_id = 'P100' AND operate_num = 6")).isOne();

        // Completing the return restores the stock at L01 with status 0 and sets the vehicle back
        // to status 2.
        feedback("V1", 100);
        assertThat(count("task", "1 = 1")).isZero();
        assertThat(count("stock", "vehicle_id = 'V1' AND location_id = 'L01' AND real_num = 6 AND stock_status = 0")).isOne();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND vehicle_status = 2")).isOne();
    }

    @Test
    void finishPickingEmptiesTheBoxOrRefusesAMissingTask() throws Exception {
        // An empty task id and an id with no running task are both refused.
        assertThat(postJson("/wms/task/finishPicking", Map.of("taskId", "")).getString("message")).isEqualTo("任务号为空");
        assertThat(postJson("/wms/task/finishPicking", Map.of("taskId", "CK1")).getString("message"))
                .isEqualTo("数据库中查询不到当前正在执行的任务");

        store("V1", "P100", 10);
        outToStation("V1", 10);
        // Picking all 10 deletes the stock row, marks the box empty and returns it to L01 under
        // goods_id 000000000.
        postJson("/wms/task/finishPicking", Map.of("taskId", taskId("V1"), "vehicleNo", "V1", "pickNum", 10));

        assertThat(count("stock", "1 = 1")).isZero();
        assertThat(count("vehicle", "vehicle_id = 'V1' AND is_empty = 1")).isOne();
        assertThat(count("task", "task_id LIKE 'HK%' AND goods_id = '000000000' AND destination = 'L01'")).isOne();
    }

    @Test
    void stockCountEndsWithTheCountedQuantity() throws Exception {
        store("V1", "P100", 5);
        postJson("/wms/task/sendInventoryTask", Map.of("goodsId", "P100", "userName", "op"));
        feedback("V1", 100);
        assertThat(count("task", "task_status = 3")).isOne();
        postJson("/wms/task/boxArrive", Map.of("vehicleNo", "V1", "pickStand", "P1"));
        // A count task moves to status 8 on arrival, where a pick task moves to 6.
        assertThat(count("task", "task_status = 8")).isOne();
        String countTask = taskId("V1");

        // realNum 3 is counted against the 5 stored. The record's operate_num is the difference 5
        // − 3 = 2, all stock quantities become 3, and the return task carries 3.
        postJson("/wms/task/finishPicking", Map.of("taskId", countTask, "vehicleNo", "V1", "realNum", 3));

        assertThat(count("task_record", "task_id = ? AND task_status = 100 AND operate_num = 2", countTask)).isOne();
        assertThat(count("stock", "real_num = 3 AND remain_num = 3 AND available_num = 3")).isOne();
        assertThat(count("task", "task_id LIKE 'HK%' AND operate_num = 3")).isOne();
    }

    @Test
    void taskListsArePagedAndFilteredByTheStation() throws Exception {
        store("V1", "P100", 10);
        store("V2", "P100", 10);
        // Three tasks remain: two CK tasks for V1 and V2 from the 15 asked, and one RK task for
        // V3. The two stored inbounds were already archived.
        goodsOut("P100", 15);
        goodsIn("V3", "P200", 1);
        // One row per page, sorted by taskId descending.
        Map<String, Object> page = Map.of("pageNum", 1, "pageSize", 1, "orderByColumn", "taskId", "isAsc", "desc");

        // Two outbound tasks match and the first page shows V2's; with an empty param all three
        // tasks match.
        JSONObject out = postJson("/wms/task/getTasks", Map.of("page", page, "param", Map.of("taskType", 2)));

        assertThat(out.getLongValue("total")).isEqualTo(2);
        assertThat(out.getJSONArray("rows")).hasSize(1);
        assertThat(out.getJSONArray("rows").getJSONObject(0).getString("vehicleNo")).isEqualTo("V2");
        assertThat(postJson("/wms/task/getTasks", Map.of("page", Map.of("pageNum", 1, "pageSize", 10), "param", Map.of()))
                .getLongValue("total")).isEqualTo(3);
        // Leaving out either page or param gives the same refusal message.
        assertThat(postJson("/wms/task/getTasks", Map.of("param", Map.of())).getString("message")).isEqualTo("请求数据为空，无法处理！");
        assertThat(postJson("/wms/task/getTasks", Map.of("page", Map.of("pageNum", 1, "pageSize", 10))).getString("message"))
                .isEqualTo("请求数据为空，无法处理！");

        // getTaskByTask returns V2's outbound task. It returns nothing for V3's inbound task or
        // for a caller from another address.
        JSONObject one = postJson("/wms/task/getTaskByTask", Map.of("vehicleNo", "V2"));
        assertThat(one.getJSONObject("returnData").getString("taskId")).startsWith("CK");
        assertThat(postJson("/wms/task/getTaskByTask", Map.of("vehicleNo", "V3")).get("returnData")).isNull();
        assertThat(fromOtherIp("/wms/task/getTaskByTask", Map.of("vehicleNo", "V2")).get("returnData")).isNull();
    }
}
