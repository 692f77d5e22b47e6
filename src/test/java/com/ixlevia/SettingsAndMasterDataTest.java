/*
 * Checks the master-data endpoints for configuration values, parts, goods names, stands and
 * vehicles. Tables are seeded with plain SQL, and results are read from both the replies and the
 * tables. Paged lists take a body of page plus param and reply with total and rows; each is also
 * sent with one half of that body missing and refuses it. Replies here use code, message and
 * returnData. Updates are checked to change only the fields sent, and deletions to refuse empty
 * keys and, for vehicles, boxes that are not empty.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 任务5–10：系统配置、零件、物料、站台、料箱
 */
class SettingsAndMasterDataTest extends WmsTestBase {

    /** 分页请求体 */
    private static Map<String, Object> page(int pageNum, int pageSize, Object param) {
        // Builds the paged request body: page holds pageNum and pageSize, and param holds the
        // filter fields.
        return Map.of("page", Map.of("pageNum", pageNum, "pageSize", pageSize), "param", param);
    }

    private void addPart(String material, String desc, String category) {
        jdbc.update("INSERT INTO part_info (material, item_desc, category) VALUES (?, ?, ?)", material, desc, category);
    }

    private void addStand(String id, int allowIn, int allowOut) {
        jdbc.update("INSERT INTO stand (stand_id, allow_in, allow_out, is_lock) VALUES (?, ?, ?, 0)", id, allowIn, allowOut);
    }

    /** getAllStands 按类型返回的站台号 */
    private List<String> standIds(int type) throws Exception {
        // getAllStands replies with a bare JSON array rather than a wrapper, so the body is parsed
        // as an array and each standId is collected in order.
        String body = call(post("/wms/stand/getAllStands").contentType(MediaType.APPLICATION_JSON).content("{\"type\":" + type + "}"));
        return JSON.parseArray(body).stream().map(s -> ((JSONObject) s).getString("standId")).toList();
    }

    private void addVehicle(String id, int isEmpty) {
        // Vehicles are seeded with status 2 and no location; only isEmpty varies.
        jdbc.update("INSERT INTO vehicle (vehicle_id, vehicle_status, is_empty) VALUES (?, 2, ?)", id, isEmpty);
    }

    @Test
    void configsAreListedAndOneIsUpdated() throws Exception {
        // Two settings are inserted so the update can be seen to leave the other one alone.
        jdbc.update("INSERT INTO config (config_name, config_value) VALUES ('a', '1'), ('b', '2')");

        JSONArray configs = JSON.parseArray(call(get("/wms/config/getConfigs")));
        // Config names come back in the order a, b.
        assertThat(configs).extracting(c -> ((JSONObject) c).getString("configName")).containsExactly("a", "b");

        JSONObject rsp = postJson("/wms/config/updateConfig", Map.of("configName", "b", "configValue", "9"));
        assertThat(rsp.getIntValue("code")).isZero();
        assertThat(jdbc.queryForList("SELECT config_value FROM config ORDER BY config_name", String.class))
                .containsExactly("1", "9");
    }

    @Test
    void partsArePagedByMaterialWithTheTotalOfAllMatches() throws Exception {
        // Inserted out of order so the paging shows the sort by material. Page 1 of size 2 holds
        // P1 and P2, page 2 holds P3, and total stays 3 across pages.
        addPart("P3", "c", "X");
        addPart("P1", "a", "X");
        addPart("P2", "b", "Y");

        JSONObject first = postJson("/wms/goods/getPartInfo", page(1, 2, Map.of()));
        assertThat(first.getIntValue("code")).isZero();
        assertThat(first.getLongValue("total")).isEqualTo(3);
        assertThat(column(first, "material")).containsExactly("P1", "P2");
        assertThat(column(postJson("/wms/goods/getPartInfo", page(2, 2, Map.of())), "material")).containsExactly("P3");

        // Filtering by category X keeps P1 and P3, still sorted.
        JSONObject filtered = postJson("/wms/goods/getPartInfo", page(1, 10, Map.of("category", "X")));
        assertThat(column(filtered, "material")).containsExactly("P1", "P3");

        // Without a page part the request fails with code 999.
        assertThat(postJson("/wms/goods/getPartInfo", Map.of("param", Map.of())).getIntValue("code")).isEqualTo(999);
    }

    @Test
    void onePartIsUpdatedQueriedAndDeleted() throws Exception {
        addPart("P1", "old", "C");

        // Only itemDesc is sent, and category C is kept, so fields left out are not changed.
        assertThat(postJson("/wms/goods/updatePartInfo", Map.of("material", "P1", "itemDesc", "new")).getIntValue("code")).isZero();
        assertThat(jdbc.queryForMap("SELECT item_desc, category FROM part_info WHERE material = 'P1'"))
                .containsEntry("item_desc", "new").containsEntry("category", "C");

        // The single lookup returns an object in returnData; queryPartNo returns a one-element
        // array.
        JSONObject one = postJson("/wms/goods/queryPartInfoByPartNo", Map.of("material", "P1"));
        assertThat(one.getJSONObject("returnData").getString("itemDesc")).isEqualTo("new");
        assertThat(postJson("/wms/goods/queryPartNo", Map.of("material", "P1")).getJSONArray("returnData")).hasSize(1);

        // Delete refuses an empty part number with a message and update refuses it with 999; the
        // row remains.
        JSONObject empty = postJson("/wms/goods/deletePartInfo", Map.of("material", ""));
        assertThat(empty.getString("message")).isEqualTo("请求删除的零件号为空");
        assertThat(postJson("/wms/goods/updatePartInfo", Map.of("material", "")).getIntValue("code")).isEqualTo(999);
        assertThat(count("part_info", "1 = 1")).isEqualTo(1);

        assertThat(postJson("/wms/goods/deletePartInfo", Map.of("material", "P1")).getIntValue("code")).isZero();
        assertThat(count("part_info", "1 = 1")).isZero();
        // After deletion both lookups fail with code 999.
        JSONObject gone = postJson("/wms/goods/queryPartInfoByPartNo", Map.of("material", "P1"));
        assertThat(gone.getIntValue("code")).isEqualTo(999);
        assertThat(gone.getString("message")).isEqualTo("查询的零件信息为空");
        assertThat(postJson("/wms/goods/queryPartNo", Map.of("material", "P1")).getIntValue("code")).isEqualTo(999);
    }

    @Test
    void goodsNameIsUpdated() throws Exception {
        jdbc.update("INSERT INTO goods (goods_id, goods_name) VALUES ('G1', '旧'), ('G2', '二')");

        // Only G1 changes; G2 keeps its name.
        assertThat(postJson("/wms/goods/updateGoodsInfo", Map.of("goodsId", "G1", "goodsName", "新")).getIntValue("code")).isZero();

        assertThat(jdbc.queryForList("SELECT goods_name FROM goods ORDER BY goods_id", String.class)).containsExactly("新", "二");
    }

    @Test
    void standsAreChosenByTypePagedAndUpdated() throws Exception {
        addStand("S1", 1, 0);
        addStand("S2", 0, 1);
        addStand("S3", 1, 1);

        // Type 1 selects stands allowing inbound, 2 those allowing outbound, 3 those allowing
        // both, and 0 every stand, each in id order.
        assertThat(standIds(1)).containsExactly("S1", "S3");
        assertThat(standIds(2)).containsExactly("S2", "S3");
        assertThat(standIds(3)).containsExactly("S3");
        assertThat(standIds(0)).containsExactly("S1", "S2", "S3");

        // Page 1 of size 2 returns S1 and S2 out of a total of 3. Without a page part the call
        // fails with 999.
        JSONObject paged = postJson("/wms/stand/getStands", page(1, 2, Map.of()));
        assertThat(paged.getLongValue("total")).isEqualTo(3);
        assertThat(column(paged, "standId")).containsExactly("S1", "S2");
        assertThat(postJson("/wms/stand/getStands", Map.of("param", Map.of())).getIntValue("code")).isEqualTo(999);

        // Sending only isLock locks S1 and leaves allow_in at 1.
        assertThat(postJson("/wms/stand/updateStandInfo", Map.of("standId", "S1", "isLock", 1)).getIntValue("code")).isZero();
        assertThat(jdbc.queryForMap("SELECT allow_in, is_lock FROM stand WHERE stand_id = 'S1'"))
                .containsEntry("allow_in", 1).containsEntry("is_lock", 1);
    }

    @Test
    void vehiclesArePagedAndUpdated() throws Exception {
        addVehicle("V1", 1);
        addVehicle("V2", 0);
        addVehicle("V3", 1);

        // With three vehicles and two per page, total is 3 with two rows. A vehicleId filter
        // narrows the list to V2, and a call without param is refused with a message.
        JSONObject paged = postJson("/wms/location/getVehicles", page(1, 2, Map.of()));
        assertThat(paged.getLongValue("total")).isEqualTo(3);
        assertThat(paged.getJSONArray("rows")).hasSize(2);
        assertThat(column(postJson("/wms/location/getVehicles", page(1, 2, Map.of("vehicleId", "V2"))), "vehicleId"))
                .containsExactly("V2");
        assertThat(postJson("/wms/location/getVehicles", Map.of("page", Map.of("pageNum", 1, "pageSize", 2)))
                .getString("message")).isEqualTo("请求数据为空，无法处理！");

        // Moving V1 to L9 keeps is_empty at 1.
        assertThat(postJson("/wms/location/updateVehicleInfo", Map.of("vehicleId", "V1", "currentLocation", "L9")).getIntValue("code")).isZero();
        assertThat(jdbc.queryForMap("SELECT current_location, is_empty FROM vehicle WHERE vehicle_id = 'V1'"))
                .containsEntry("current_location", "L9").containsEntry("is_empty", 1);

        // An empty vehicle id is refused, and no row moves to L8.
        JSONObject noId = postJson("/wms/location/updateVehicleInfo", Map.of("vehicleId", "", "currentLocation", "L8"));
        assertThat(noId.getString("message")).isEqualTo("请求箱号为空");
        assertThat(count("vehicle", "current_location = 'L8'")).isZero();
    }

    @Test
    void deleteVehicleRefusesALoadedOneAndClearsTheLocationsOfAnEmptyOne() throws Exception {
        addVehicle("V1", 1);
        addVehicle("V2", 0);
        // V1 sits on two locations and V2 on one.
        jdbc.update("INSERT INTO location (location_id, vehicle_id) VALUES ('L1', 'V1'), ('L2', 'V1'), ('L3', 'V2')");

        // V2 holds goods (is_empty 0), so deletion is refused and both its vehicle row and
        // location row stay.
        JSONObject loaded = postJson("/wms/location/deleteVehicle", Map.of("vehicleId", "V2"));
        assertThat(loaded.getString("message")).isEqualTo("非空箱不允许删除");
        assertThat(count("vehicle", "vehicle_id = 'V2'")).isEqualTo(1);
        assertThat(count("location", "vehicle_id = 'V2'")).isEqualTo(1);

        // An empty id fails with 999.
        assertThat(postJson("/wms/location/deleteVehicle", Map.of("vehicleId", "")).getIntValue("code")).isEqualTo(999);

        // Deleting empty V1 removes it and sets vehicle_id on L1 and L2 to empty strings, while L3
        // keeps V2.
        assertThat(postJson("/wms/location/deleteVehicle", Map.of("vehicleId", "V1")).getIntValue("code")).isZero();
        assertThat(count("vehicle", "vehicle_id = 'V1'")).isZero();
        assertThat(jdbc.queryForList("SELECT vehicle_id FROM location ORDER BY location_id", String.class))
                .containsExactly("", "", "V2");
    }
}
