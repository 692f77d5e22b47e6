/*
 * Exercises the inbound-order endpoints under /wms/api/orderIn/ over HTTP and checks both the JSON
 * replies and the app_order_in rows left behind. Rows come from addOrderIn or from the MES receipt
 * endpoint. Barcode binding then matches a receipt row by the batch prefix and four-digit quantity
 * of a 20- or 22-character code, writes the vehicle and sets status 2; unbinding reverses that.
 * Each test seeds its own rows, and replies use code 0 for success and 1 or 999 for refusals.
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
 * 任务32：入库单（新增、查询、改数量、扫码绑定与解绑、删除）
 */
class OrderInTest extends WmsTestBase {

    private static final String IN = "/wms/api/orderIn/";
    /** 22位条码：批次为前16位（物料号+生产日期240315），数量为末4位 */
    private static final String CODE22 = "MAT0000001240315X00012";
    /** 20位条码：批次为前14位，数量为末4位 */
    private static final String CODE20 = "MAT00002240316YY0005";

    /**
     * Only abcSelect is fixed; the reply's data.rowId identifies the created row for later update
     * or delete calls.
     */
    private JSONObject addOrderIn(String ef, String vehicleNo, String goodsId, int num) throws Exception {
        return postJson(IN + "addOrderIn", Map.of("efSelect", ef, "abcSelect", "A", "vehicleNo", vehicleNo,
                "goodsId", goodsId, "goodsNum", num));
    }

    /** MES 推送的入库单，带批次与数量 */
    private void receiptIn(String guid, String batch, String qty) throws Exception {
        // ItemCode is the first eight characters of the batch, so the batch must be at least eight
        // long; Losnr carries the batch that the barcode prefix is matched against.
        postJson("/api/mes/ReceiptIn", Map.of("guid", guid, "Type", 1, "Losnr", batch, "ItemCode", batch.substring(0, 8),
                "LotQty", qty, "Warehouse", "A"));
    }

    private JSONObject bind(String vehicleNo, String code) throws Exception {
        return postJson(IN + "bindingVehicle", Map.of("vehicleNo", vehicleNo, "code", code));
    }

    /**
     * Counts the rows in the data array that queryOrderIn returns for the given filter map.
     */
    private int size(Object query) throws Exception {
        return postJson(IN + "queryOrderIn", query).getJSONArray("data").size();
    }

    @Test
    void addQueryUpdateAndDeleteInboundRows() throws Exception {
        // An order with no goodsId or goodsNum is stored as an empty-pallet inbound, and its
        // remark says so.
        JSONObject pallet = postJson(IN + "addOrderIn", Map.of("efSelect", "G", "abcSelect", "B", "vehicleNo", "P1"));
        assertThat(pallet.getIntValue("code")).isZero();
        assertThat(pallet.getJSONObject("data").getString("remark")).isEqualTo("空托盘入库");
        String goodsRow = addOrderIn("E", "P2", "G1", 5).getJSONObject("data").getString("rowId");
        addOrderIn("F", "P3", "G2", 3);

        // Ordered by vehicle P1, P2, P3: the pallet row and the E row start at status 0, while the
        // F row starts at 2.
        assertThat(jdbc.queryForList("SELECT order_status FROM app_order_in ORDER BY vehicle_no", Integer.class))
                .containsExactly(0, 0, 2);
        assertThat(size(Map.of("orderStatus", List.of(0)))).isEqualTo(2);
        // The search text is padded with spaces yet still finds the single G2 row among statuses 0
        // and 2.
        assertThat(size(Map.of("orderStatus", List.of(0, 2), "searchStr", " G2 "))).isEqualTo(1);
        // With no orderStatus list the query returns nothing, even though the G1 row exists at
        // status 0.
        assertThat(size(Map.of("searchStr", "G1"))).isZero();

        // realNum in the request becomes goods_num on the row, which is checked below as 9.
        JSONObject update = postJson(IN + "updateForNum", Map.of("rowId", goodsRow, "realNum", 9));
        assertThat(update.getIntValue("code")).isZero();
        assertThat(postJson(IN + "updateForNum", Map.of("rowId", "none", "realNum", 9)).getString("msg"))
                .isEqualTo("入库单不存在，修改失败");
        assertThat(jdbc.queryForObject("SELECT goods_num FROM app_order_in WHERE row_id = ?", Integer.class, goodsRow))
                .isEqualTo(9);

        // The first delete reports true. A second delete on the same rowId fails with code 1 and
        // leaves the pallet and F rows.
        assertThat(JSON.parseObject(call(delete(IN + "deleteOrderIn/" + goodsRow))).getBooleanValue("data")).isTrue();
        JSONObject again = JSON.parseObject(call(delete(IN + "deleteOrderIn/" + goodsRow)));
        assertThat(again.getIntValue("code")).isEqualTo(1);
        assertThat(again.getString("msg")).isEqualTo("订单不存在");
        assertThat(count("app_order_in", "1 = 1")).isEqualTo(2);
    }

    @Test
    void emptyPalletRowsBlockMaterialAndQuantityChanges() throws Exception {
        String palletRow = postJson(IN + "addOrderIn", Map.of("efSelect", "G", "abcSelect", "B", "vehicleNo", "P1"))
                .getJSONObject("data").getString("rowId");

        // P1 already carries an empty-pallet row, so a goods row on the same vehicle is refused
        // with code 1.
        JSONObject material = addOrderIn("E", "P1", "G1", 5);
        assertThat(material.getIntValue("code")).isEqualTo(1);
        assertThat(material.getString("msg")).isEqualTo("必须先删除空托盘入库任务！");
        // Uses a fresh vehicle P2, so the zero quantity is the only reason for the refusal.
        JSONObject zero = addOrderIn("E", "P2", "G1", 0);
        assertThat(zero.getString("msg")).isEqualTo("数量必须大于0");

        // A quantity change on an empty-pallet row fails with code 999 and leaves goods_num null.
        JSONObject update = postJson(IN + "updateForNum", Map.of("rowId", palletRow, "realNum", 9));
        assertThat(update.getIntValue("code")).isEqualTo(999);
        assertThat(count("app_order_in", "1 = 1")).isEqualTo(1);
        assertThat(count("app_order_in", "goods_num IS NULL")).isEqualTo(1);
    }

    @Test
    void bindingVehicleFindsTheRowByBatchAndQuantityOfBothBarcodeLengths() throws Exception {
        // The batches equal the first 16 characters of CODE22 and the first 14 of CODE20. The
        // quantities 12 and 5 equal their last four digits, 0012 and 0005, so each code matches
        // exactly one receipt.
        receiptIn("g1", "MAT0000001240315", "12");
        receiptIn("g2", "MAT00002240316", "5");

        assertThat(bind("V1", CODE22).getString("msg")).isEqualTo("绑定成功");
        assertThat(bind("V1", CODE20).getIntValue("code")).isZero();
        JSONObject bound = getJson(IN + "getOrderInWithVehicleNo?vehicleNo=V1");
        assertThat(bound.getJSONArray("data")).extracting(r -> ((JSONObject) r).getString("guid"))
                .containsExactlyInAnyOrder("g1", "g2");
        // Binding writes vehicle V1 and status 2 on both matched rows.
        assertThat(count("app_order_in", "vehicle_no = 'V1' AND order_status = 2")).isEqualTo(2);
        // 已绑定的行不再匹配同一条码
        assertThat(bind("V2", CODE22).getIntValue("code")).isEqualTo(999);

        // Unbinding by row id returns the row to status 0 with vehicle_no set to an empty string
        // rather than null. The freed row can then be bound to another vehicle.
        String row = jdbc.queryForObject("SELECT row_id FROM app_order_in WHERE guid = 'g1'", String.class);
        assertThat(JSON.parseObject(call(put(IN + "unBindingVehicle/" + row))).getString("msg")).isEqualTo("解绑成功");
        assertThat(count("app_order_in", "row_id = ? AND order_status = 0 AND vehicle_no = ''", row)).isEqualTo(1);
        assertThat(getJson(IN + "getOrderInWithVehicleNo?vehicleNo=V1").getJSONArray("data")).hasSize(1);
        assertThat(bind("V2", CODE22).getIntValue("code")).isZero();
    }

    @Test
    void bindingVehicleRefusesBadBarcodes() throws Exception {
        receiptIn("g1", "MAT0000001240315", "12");

        // Each case breaks one rule: 21 characters fails the length check, and a non-digit in the
        // last four fails the quantity. Quantity 13 against a receipt of 12 finds no order, and an
        // empty vehicle is refused.
        assertThat(bind("V1", CODE22.substring(1)).getString("msg")).isEqualTo("条码长度错误");
        assertThat(bind("V1", "MAT0000001240315X0012A").getString("msg")).isEqualTo("数量错误");
        assertThat(bind("V1", "MAT0000001240315X00013").getString("msg")).startsWith("条码找不到入库单");
        assertThat(bind("", CODE22).getString("msg")).isEqualTo("载具号或者条码为空");
        // None of the refusals touched the receipt row, so its vehicle_no is still null as
        // inserted, unlike the empty string that unbinding leaves.
        assertThat(count("app_order_in", "order_status = 0 AND vehicle_no IS NULL")).isEqualTo(1);
    }
}
