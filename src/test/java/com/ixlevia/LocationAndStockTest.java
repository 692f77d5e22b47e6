/*
 * Exercises the location layout, location editing, free-location lookup, location generation,
 * big-screen queries, stock paging and editing, and task-record paging endpoints. Rows are seeded
 * straight into location, stock and task_record through JDBC, and each endpoint's JSON is then
 * checked for nesting, order, totals and error codes. Paged endpoints take a body with a page
 * object and a param, built by page, and the tests here expect code 999 when page is missing.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 任务11–18：库位布局、库位编辑、空闲库位、生成库位、大屏、库存查询与编辑、任务记录
 */
class LocationAndStockTest extends WmsTestBase {

    /** 分页请求体，排序列为空时不带 */
    private static Map<String, Object> page(int pageSize, String orderByColumn, String isAsc, Object param) {
        // HashMap because the sort keys are optional and Map.of rejects nulls; pageNum is always
        // 1, and param itself must not be null for the outer Map.of.
        Map<String, Object> page = new HashMap<>(Map.of("pageNum", 1, "pageSize", pageSize));
        if (orderByColumn != null) {
            page.put("orderByColumn", orderByColumn);
            page.put("isAsc", isAsc);
        }
        return Map.of("page", page, "param", param);
    }

    private void addLocation(String id, int area, int queue, int layer, int status, int lock, String vehicle) {
        // Only the columns read by the layout, availability and big-screen queries are set.
        jdbc.update("INSERT INTO location (location_id, area_id, queue, layer, location_status, is_lock, vehicle_id) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)", id, area, queue, layer, status, lock, vehicle);
    }

    private void addStock(String id, String goodsId, String location, String vehicle, int remain, String expiration) {
        // goods_name is a fixed prefix plus the goods id, which the free-text search matches on,
        // and remain_num and real_num get the same value.
        jdbc.update("INSERT INTO stock (stock_id, goods_id, goods_name, location_id, vehicle_id, remain_num, real_num, "
                + "expiration_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", id, goodsId, "物料" + goodsId, location, vehicle,
                remain, remain, expiration);
    }

    private JSONObject stocks(Map<String, Object> body) throws Exception {
        return postJson("/wms/stock/getAllStocks", body);
    }

    @Test
    void getLocationsNestsTheRequestedAreaIntoRowsAndLayers() throws Exception {
        // Area 2 gets queues 1 and 2 while X1 goes in area 1, so a request without areaId is
        // expected to show only area 2.
        addLocation("A2", 2, 1, 2, 0, 0, null);
        addLocation("A1", 2, 1, 1, 0, 0, null);
        addLocation("A3", 2, 1, 2, 0, 0, null);
        addLocation("B1", 2, 2, 3, 0, 0, null);
        addLocation("X1", 1, 5, 1, 0, 0, null);

        JSONObject rsp = postJson("/wms/location/getLocations", Map.of());

        assertThat(rsp.getIntValue("code")).isZero();
        JSONArray rows = rsp.getJSONArray("returnData");
        // Rows are queue numbers; row 1 has layers 1 and 2, and row 2 has B1 at layer 3, so it
        // lists layers 1 to 3 with layer 1 present but empty.
        assertThat(values(rows, "row")).containsExactly(1, 2);
        JSONArray firstRow = rows.getJSONObject(0).getJSONArray("currentLayerLocations");
        assertThat(values(firstRow, "layer")).containsExactly(1, 2);
        assertThat(values(firstRow.getJSONObject(1).getJSONArray("currentColLocations"), "locationId")).containsExactly("A2", "A3");
        JSONArray secondRow = rows.getJSONObject(1).getJSONArray("currentLayerLocations");
        assertThat(values(secondRow, "layer")).containsExactly(1, 2, 3);
        assertThat(secondRow.getJSONObject(0).getJSONArray("currentColLocations")).isEmpty();

        // X1 at queue 5 in area 1 yields five rows, with X1 under the first layer of row 5.
        JSONArray area1 = postJson("/wms/location/getLocations", Map.of("areaId", 1)).getJSONArray("returnData");
        assertThat(values(area1, "row")).containsExactly(1, 2, 3, 4, 5);
        assertThat(values(area1.getJSONObject(4).getJSONArray("currentLayerLocations").getJSONObject(0)
                .getJSONArray("currentColLocations"), "locationId")).containsExactly("X1");
    }

    @Test
    void getLocationsAnswersAnErrorForAnAreaWithoutLocationsAndKeepsAnEmptyRow() throws Exception {
        addLocation("X1", 1, 1, 1, 0, 0, null);
        // An area with no locations is an error with code 999, not an empty list.
        JSONObject none = postJson("/wms/location/getLocations", Map.of("areaId", 2));
        assertThat(none.getIntValue("code")).isEqualTo(999);
        assertThat(none.getString("message")).isEqualTo("查询库位发生错误：库位不存在");

        addLocation("A1", 2, 1, 1, 0, 0, null);
        // Queues 1 and 3 leave row 2 as a placeholder whose layer list is empty.
        addLocation("C1", 2, 3, 1, 0, 0, null);
        JSONObject gap = postJson("/wms/location/getLocations", Map.of("areaId", 2));
        assertThat(gap.getIntValue("code")).isZero();
        assertThat(values(gap.getJSONArray("returnData"), "row")).containsExactly(1, 2, 3);
        assertThat(gap.getJSONArray("returnData").getJSONObject(1).getJSONArray("currentLayerLocations")).isEmpty();
    }

    @Test
    void updateLocationCreatesAnUnknownVehicleAndLeavesAKnownOne() throws Exception {
        addLocation("L1", 2, 1, 1, 0, 0, null);
        addLocation("L2", 2, 1, 2, 0, 0, null);
        jdbc.update("INSERT INTO vehicle (vehicle_id, current_location, vehicle_status, is_empty) VALUES ('V1', 'L7', 3, 0)");

        // Unknown vehicle NEW is created at L1 with vehicle_status 2 and is_empty 1, and L1 keeps
        // layer 1 although the body omits it.
        JSONObject rsp = postJson("/wms/location/updateLocation", Map.of("locationId", "L1", "vehicleId", "NEW", "locationStatus", 1));
        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(jdbc.queryForMap("SELECT location_status, vehicle_id, layer FROM location WHERE location_id = 'L1'"))
                .containsEntry("location_status", 1).containsEntry("vehicle_id", "NEW").containsEntry("layer", 1);
        assertThat(jdbc.queryForMap("SELECT current_location, vehicle_status, is_empty FROM vehicle WHERE vehicle_id = 'NEW'"))
                .containsEntry("current_location", "L1").containsEntry("vehicle_status", 2).containsEntry("is_empty", 1);

        // For existing V1 only the location row changes: the vehicle keeps current_location L7 and
        // is_empty 0.
        postJson("/wms/location/updateLocation", Map.of("locationId", "L2", "vehicleId", "V1"));
        assertThat(count("location", "location_id = 'L2' AND vehicle_id = 'V1'")).isEqualTo(1);
        assertThat(count("vehicle", "vehicle_id = 'V1' AND current_location = 'L7' AND is_empty = 0")).isEqualTo(1);
    }

    @Test
    void availableLocationsAreTheEmptyUnlockedOnesOfTheArea() throws Exception {
        // L3 is occupied, L4 locked and L5 in area 1, so only L1 and L2 count as available in area
        // 2.
        addLocation("L1", 2, 1, 1, 0, 0, null);
        addLocation("L2", 2, 1, 2, 0, 0, null);
        addLocation("L3", 2, 1, 3, 1, 0, "V1");
        addLocation("L4", 2, 1, 4, 0, 1, null);
        addLocation("L5", 1, 1, 1, 0, 0, null);

        JSONObject rsp = postJson("/wms/location/getAvailableLocations", Map.of("areaId", 2));

        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(values(rsp.getJSONArray("returnData"), "locationId")).containsExactly("L1", "L2");
    }

    @Test
    void genLocationsAddsTwentyAndSkipsExistingOnes() throws Exception {
        // A pre-existing A3-1-1 checks that generation skips ids already present and keeps their
        // status and vehicle.
        jdbc.update("INSERT INTO location (location_id, area_id, location_status, vehicle_id) VALUES ('A3-1-1', 2, 1, 'V9')");

        assertThat(call(post("/wms/test/genLocations"))).isEqualTo("success");
        assertThat(call(post("/wms/test/genLocations"))).isEqualTo("success");

        assertThat(count("location", "area_id = 2")).isEqualTo(20);
        assertThat(count("location", "location_id = 'A3-1-1' AND location_status = 1 AND vehicle_id = 'V9'")).isEqualTo(1);
        assertThat(count("location", "location_id = 'A6-1-5' AND queue = 1 AND line = 6 AND layer = 5 AND is_lock = 0")).isEqualTo(1);
    }

    @Test
    void bigScreenShowsALocationAndAllLocations() throws Exception {
        addLocation("L1", 2, 1, 1, 0, 0, null);
        addLocation("L2", 2, 1, 2, 1, 0, "V1");
        // S3 names L1 and vehicle V2, while the L1 location row itself has no vehicle.
        addStock("S1", "G1", "L2", "V1", 5, null);
        addStock("S2", "G2", "L2", "V1", 3, null);
        addStock("S3", "G3", "L1", "V2", 7, null);

        // A blank and an unknown location are refused with different messages.
        JSONObject blank = getJson("/api/query/queryLocationInfo?location=");
        assertThat(blank.getString("message")).isEqualTo("查询失败，参数中库位号为空");
        JSONObject unknown = getJson("/api/query/queryLocationInfo?location=L9");
        assertThat(unknown.getString("message")).isEqualTo("查询失败，请检查库位号正确性");

        // L1 has no vehicle, so vehicleNo is an empty string and locationData is null, even though
        // S3 names L1.
        JSONObject empty = getJson("/api/query/queryLocationInfo?location=L1").getJSONObject("returnData");
        assertThat(empty.getString("vehicleNo")).isEmpty();
        assertThat(empty.get("locationData")).isNull();

        JSONObject loaded = getJson("/api/query/queryLocationInfo?location=L2");
        assertThat(loaded.getIntValue("code")).isZero();
        assertThat(loaded.getJSONObject("returnData").getString("vehicleNo")).isEqualTo("V1");
        // One goodsNum per stock on L2, 5 and 3, in any order.
        assertThat(values(loaded.getJSONObject("returnData").getJSONArray("locationData"), "goodsNum")).containsExactlyInAnyOrder(5, 3);

        // getAllLocations answers a bare JSON array, parsed without the usual code wrapper.
        assertThat(values(JSON.parseArray(call(get("/api/query/getAllLocations"))), "locationId")).containsExactly("L1", "L2");
    }

    @Test
    void stockIsPagedByFreeTextAndByGoodsId() throws Exception {
        // Expiration dates run S2 latest, then S1, then S3, and the unsorted expectations below
        // follow that order.
        addStock("S1", "G1", "L1", "V1", 5, "2025-01-01");
        addStock("S2", "G2", "L2", "V2", 3, "2026-01-01");
        addStock("S3", "G1", "L3", "V3", 9, "2024-01-01");

        // Page size 2 yields total 3 but only two rows.
        JSONObject all = stocks(page(2, null, null, ""));
        assertThat(all.getLongValue("total")).isEqualTo(3);
        assertThat(column(all, "stockId")).containsExactly("S2", "S1");
        // G1 matches two stocks, padded L2 matches one by location after trimming, and the goods
        // name matches as well.
        assertThat(stocks(page(10, null, null, "G1")).getLongValue("total")).isEqualTo(2);
        assertThat(column(stocks(page(10, null, null, " L2 ")), "stockId")).containsExactly("S2");
        assertThat(column(stocks(page(10, null, null, "物料G2")), "stockId")).containsExactly("S2");

        // By goods id, G1 gives total 2 while page size 1 returns a single row.
        JSONObject byGoods = postJson("/wms/stock/getAllStocksByGoodsId", page(1, null, null, "G1"));
        assertThat(byGoods.getLongValue("total")).isEqualTo(2);
        assertThat(column(byGoods, "goodsId")).containsExactly("G1");

        // A body without page is answered with code 999 by both stock endpoints.
        assertThat(stocks(Map.of("param", "")).getIntValue("code")).isEqualTo(999);
        assertThat(postJson("/wms/stock/getAllStocksByGoodsId", Map.of("param", "G1")).getIntValue("code")).isEqualTo(999);
    }

    @Test
    void stockSortTakesAListedColumnAndIgnoresAnUnlistedOne() throws Exception {
        addStock("S1", "G1", "L1", "V1", 5, "2025-01-01");
        addStock("S2", "G2", "L2", "V2", 3, "2026-01-01");
        addStock("S3", "G3", "L3", "V3", 9, "2024-01-01");

        // remainNum sorts both ways, 3, 5, 9 ascending; stockId is not accepted as a sort column,
        // so its result keeps the default order S2, S1, S3.
        assertThat(column(stocks(page(3, "remainNum", "asc", "")), "stockId")).containsExactly("S2", "S1", "S3");
        assertThat(column(stocks(page(3, "remainNum", "desc", "")), "stockId")).containsExactly("S3", "S1", "S2");
        assertThat(column(stocks(page(3, "stockId", "asc", "")), "stockId")).containsExactly("S2", "S1", "S3");
        JSONObject byGoods = postJson("/wms/stock/getAllStocksByGoodsId", page(3, "realNum", "asc", ""));
        assertThat(column(byGoods, "stockId")).containsExactly("S3", "S2", "S1");
    }

    @Test
    void stockIsAddedUnderANewIdAndEdited() throws Exception {
        // The given stockId X is ignored: the stored id starts with ST and is 32 characters long.
        JSONObject added = postJson("/wms/stock/addNewStock", Map.of("stockId", "X", "goodsId", "G9", "realNum", 4, "remark", "r",
                "productionDate", "2026-01-02 08:00:00"));
        assertThat(added.getIntValue("code")).isZero();
        String id = jdbc.queryForObject("SELECT stock_id FROM stock WHERE goods_id = 'G9'", String.class);
        assertThat(id).startsWith("ST").hasSize(32);

        // The row read back through the listing is edited and sent whole, so remark and the
        // production date, kept as yyyy-MM-dd HH:mm:ss, survive the update.
        JSONObject row = stocks(page(1, null, null, "")).getJSONArray("rows").getJSONObject(0);
        assertThat(row.getString("productionDate")).isEqualTo("2026-01-02 08:00:00");
        row.put("realNum", 7);
        assertThat(postJson("/wms/stock/updateStockInfo", row).getIntValue("code")).isZero();
        assertThat(count("stock", "stock_id = ? AND real_num = 7 AND remark = 'r' AND production_date = '2026-01-02 08:00:00'",
                id)).isEqualTo(1);

        // An empty stockId is refused and adds no row.
        JSONObject noId = postJson("/wms/stock/updateStockInfo", Map.of("stockId", "", "realNum", 0));
        assertThat(noId.getString("message")).isEqualTo("请求的库存编号为空，不允许修改");
        assertThat(count("stock", "1 = 1")).isEqualTo(1);
    }

    @Test
    void updateStockInfoWithQuantityZeroDeletesThatStock() throws Exception {
        addStock("S1", "G1", "L1", "V1", 5, null);
        addStock("S2", "G1", "L1", "V1", 5, null);

        // realNum 0 deletes only S1; S2 with the same goods and location stays.
        assertThat(postJson("/wms/stock/updateStockInfo", Map.of("stockId", "S1", "realNum", 0)).getIntValue("code")).isZero();

        assertThat(jdbc.queryForList("SELECT stock_id FROM stock", String.class)).containsExactly("S2");
    }

    @Test
    void taskRecordsArePagedByTypeGoodsAndVehicle() throws Exception {
        jdbc.update("INSERT INTO task_record (task_id, task_type, goods_id, vehicle_no, task_status) VALUES "
                + "('T1', 1, 'G1', 'V1', 5), ('T2', 1, 'G2', 'V2', 5), ('T3', 2, 'G1', 'V1', 5)");

        // All three records have status 5, yet taskStatus 9 still returns all three, so status
        // does not narrow the result, while taskType and the goods and vehicle pair do.
        JSONObject all = postJson("/wms/record/getTaskRecords", page(2, null, null, Map.of("taskStatus", 9)));
        assertThat(all.getLongValue("total")).isEqualTo(3);
        assertThat(all.getJSONArray("rows")).hasSize(2);
        assertThat(postJson("/wms/record/getTaskRecords", page(10, null, null, Map.of("taskType", 1))).getLongValue("total")).isEqualTo(2);
        JSONObject one = postJson("/wms/record/getTaskRecords", page(10, null, null, Map.of("goodsId", "G1", "vehicleNo", "V1", "taskType", 2)));
        assertThat(column(one, "taskId")).containsExactly("T3");

        // A missing page gives 999; a missing param gives an empty-request message.
        assertThat(postJson("/wms/record/getTaskRecords", Map.of("param", Map.of())).getIntValue("code")).isEqualTo(999);
        JSONObject noParam = postJson("/wms/record/getTaskRecords", Map.of("page", Map.of("pageNum", 1, "pageSize", 10)));
        assertThat(noParam.getString("message")).isEqualTo("请求数据为空，无法处理！");
    }
}
