/*
 * Runs the spreadsheet endpoints end to end through MockMvc, with setup and checks done directly
 * in the database through jdbc. The xlsx helper builds a workbook in memory. upload posts it as a
 * multipart file and parses the JSON reply. download fetches an export and reads every cell back
 * as formatted text. The tests cover the part-info import and its failure path, the stock,
 * task-record and part-info exports, and the round trip of the sheet binding locations to
 * carriers.
 */
package com.ixlevia;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/**
 * 任务19–21：零件导入、报表导出、托盘库位绑定表的导入导出
 */
class ExcelJobsTest extends WmsTestBase {

    /** 用POI生成xlsx：第一行表头，其后各行，数字按数值单元格写入 */
    private static byte[] xlsx(Object[]... rows) throws Exception {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("Sheet1");
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // Numbers go in as numeric cells, so the import's numeric branch is exercised.
                    // Any other value must be a String, or the cast fails.
                    if (rows[r][c] instanceof Number n) {
                        row.createCell(c).setCellValue(n.doubleValue());
                    } else {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private JSONObject upload(String url, byte[] content) throws Exception {
        // The multipart part is named file, with the file name data.xlsx and no content type.
        return JSON.parseObject(call(multipart(url).file(new MockMultipartFile("file", "data.xlsx", null, content))));
    }

    /** 下载xlsx，读出第一个工作表各行的文本 */
    private List<List<String>> download(String url) throws Exception {
        byte[] content = mvc.perform(get(url)).andReturn().getResponse().getContentAsByteArray();
        List<List<String>> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(content))) {
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell, so c covers every column. Cells that
                // were never created format as empty strings.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    cells.add(formatter.formatCellValue(row.getCell(c)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    @Test
    void partImportUpdatesAnExistingPartAndAddsANewOne() throws Exception {
        // P1 exists beforehand with category C1, which the sheet does not mention. This checks
        // that the update keeps columns the sheet leaves out.
        jdbc.update("INSERT INTO part_info (material, item_desc, category) VALUES ('P1', 'old', 'C1')");
        // Part Weight values 1.5 and 2 are numeric cells; every other value is text.
        byte[] sheet = xlsx(new Object[]{"Material", "Desc", "Part Weight", "供应商", "零件号"},
                new Object[]{"P1", "new", 1.5, "甲", "X"},
                new Object[]{"P2", "two", 2, "乙", "Y"});

        JSONObject rsp = upload("/wms/excel/uploadPartInfos", sheet);

        assertThat(rsp.getIntValue("code")).isZero();
        // Both sheet rows come back in returnData: the updated P1 and the new P2.
        assertThat(rsp.getJSONArray("returnData")).hasSize(2);
        assertThat(jdbc.queryForMap("SELECT item_desc, category, part_weight, vendor_name_cn FROM part_info WHERE material = 'P1'"))
                .containsEntry("item_desc", "new").containsEntry("category", "C1").containsEntry("part_weight", 1.5)
                .containsEntry("vendor_name_cn", "甲");
        assertThat(count("part_info", "material = 'P2' AND item_desc = 'two' AND part_weight = 2")).isEqualTo(1);

        // Bytes that are not a workbook must yield code 999 (ERROR) and leave the two stored parts
        // unchanged.
        JSONObject broken = upload("/wms/excel/uploadPartInfos", "not a workbook".getBytes());
        assertThat(broken.getIntValue("code")).isEqualTo(999);
        assertThat(count("part_info", "1 = 1")).isEqualTo(2);
    }

    @Test
    void exportsWriteTheChineseHeadersAndEveryRow() throws Exception {
        // Two rows per table, so each export must write a header plus two data rows.
        jdbc.update("INSERT INTO stock (stock_id, goods_id, real_num) VALUES ('S1', 'G1', 5), ('S2', 'G2', 3)");
        jdbc.update("INSERT INTO task_record (task_id, task_type, goods_id) VALUES ('T1', 1, 'G1'), ('T2', 2, 'G2')");
        jdbc.update("INSERT INTO part_info (material, vendor_name_cn) VALUES ('P1', '甲'), ('P2', '乙')");

        List<List<String>> stock = download("/wms/excel/downloadStockExcel");
        assertThat(stock.get(0)).startsWith("库存编号", "仓库", "库位", "载具号", "物料号").contains("实际数量");
        // Column 0 of every row, header included, must be exactly the header text and the two
        // stock ids, in any order.
        assertThat(stock).extracting(r -> r.get(0)).containsExactlyInAnyOrder("库存编号", "S1", "S2");

        List<List<String>> records = download("/wms/excel/downloadRukuExcel");
        assertThat(records.get(0)).startsWith("任务号", "任务类型");
        assertThat(records).extracting(r -> r.get(0)).containsExactlyInAnyOrder("任务号", "T1", "T2");

        List<List<String>> parts = download("/wms/excel/downloadMaterialExcel");
        assertThat(parts.get(0)).startsWith("零件号", "描述").contains("供应商名称(中文)");
        int cn = parts.get(0).indexOf("供应商名称(中文)");
        // subList(1, 3) takes the two data rows. Each part number is joined with its Chinese
        // supplier-name column.
        assertThat(parts.subList(1, 3)).extracting(r -> r.get(0) + r.get(cn)).containsExactlyInAnyOrder("P1甲", "P2乙");
    }

    @Test
    void vehicleBindingSheetIsImportedAndExported() throws Exception {
        // Two free locations in area 2. The sheet also names 999999, which has no location row.
        jdbc.update("INSERT INTO location (location_id, area_id, location_status) VALUES ('010101', 2, 0), ('020101', 2, 0)");
        // Carrier numbers are given as the numeric cell 1 and the texts 12 and 3, so both import
        // branches are used.
        byte[] sheet = xlsx(new Object[]{"库位", "箱号"}, new Object[]{"010101", 1}, new Object[]{"020101", "12"},
                new Object[]{"999999", "3"});

        JSONObject rsp = upload("/wms/test/testExcelImport", sheet);

        assertThat(rsp.getIntValue("code")).isZero();
        // Numbers become carrier ids padded to four digits after the XZBK prefix: 1 gives XZBK0001
        // and 12 gives XZBK0012. Only the two known locations become occupied.
        assertThat(jdbc.queryForList("SELECT vehicle_id FROM location WHERE location_status = 1 ORDER BY location_id", String.class))
                .containsExactly("XZBK0001", "XZBK0012");
        assertThat(count("vehicle", "vehicle_id = 'XZBK0001' AND current_location = '010101' AND vehicle_status = 2 AND is_empty = 1")).isEqualTo(1);
        // The unknown location 999999 creates no carrier, so exactly two exist.
        assertThat(count("vehicle", "1 = 1")).isEqualTo(2);

        assertThat(download("/wms/test/testExcelExport"))
                .containsExactly(List.of("库位", "箱号"), List.of("010101", "XZBK0001"), List.of("020101", "XZBK0002"));
    }
}
