/*
 * Moves rows between spreadsheets and plain objects using reflection. Import matches the header
 * cells of the uploaded workbook's first sheet against ExcelImport values to build a
 * column-to-field map. It then fills one new object per data row that has any mapped value,
 * converting each cell through cellValue according to the field type. Export collects ExcelExport
 * fields, writes their headers in row 0 and one row per object below, and streams the xlsx into
 * the servlet response as a download. Only fields declared directly on the class are seen, not
 * inherited ones.
 */
package com.ixlevia.utils.excel;

import com.ixlevia.utils.WmsUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel导入导出，按字段上的 ExcelImport / ExcelExport 表头对应列
 */
public class ExcelUtils {

    /**
     * 读取上传文件的第一个工作表，第一行为表头，按表头填充带 ExcelImport 注解的字段，空行跳过
     */
    public static <T> List<T> readMultipartFile(MultipartFile file, Class<T> type) throws Exception {
        // Maps header text to field. If two fields share a header, the later one replaces the
        // earlier in this map.
        Map<String, Field> importFields = new HashMap<>();
        for (Field field : type.getDeclaredFields()) {
            ExcelImport excelImport = field.getAnnotation(ExcelImport.class);
            if (excelImport != null) {
                // Needed because the fields are private and set is called on them later.
                field.setAccessible(true);
                importFields.put(excelImport.value(), field);
            }
        }
        List<T> rows = new ArrayList<>();
        // WorkbookFactory detects xls or xlsx from the stream. Bytes that are not a workbook
        // throw, and the exception leaves this method. The workbook is closed on every path.
        try (Workbook workbook = WorkbookFactory.create(file.getInputStream())) {
            Sheet sheet = workbook.getSheetAt(0);
            // The first physical row serves as the header, even if it is not row 0. A sheet with
            // no such row yields an empty list.
            Row headerRow = sheet.getRow(sheet.getFirstRowNum());
            if (headerRow == null) {
                return rows;
            }
            DataFormatter formatter = new DataFormatter();
            // Lets formula cells be read as their computed result rather than as the formula text.
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            // 列号 -> 字段
            Map<Integer, Field> columns = new HashMap<>();
            for (Cell cell : headerRow) {
                // Header cells are formatted and trimmed, so " Material " matches Material.
                // Headers with no annotated field are ignored.
                Field field = importFields.get(formatter.formatCellValue(cell).trim());
                if (field != null) {
                    columns.put(cell.getColumnIndex(), field);
                }
            }
            // Rows run up to getLastRowNum inclusive. Rows that were never created are null and
            // are skipped.
            for (int i = headerRow.getRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                // The type needs an accessible no-argument constructor. One object is built for
                // each row, even if the row later turns out to be empty and is discarded.
                T item = type.getDeclaredConstructor().newInstance();
                boolean empty = true;
                for (Map.Entry<Integer, Field> column : columns.entrySet()) {
                    Cell cell = row.getCell(column.getKey());
                    // A blank or whitespace-only cell leaves the field at its default, so an
                    // Integer field stays null and an int field stays 0.
                    String text = cell == null ? "" : formatter.formatCellValue(cell, evaluator).trim();
                    if (!text.isEmpty()) {
                        empty = false;
                        // A failed conversion, such as letters in an Integer column, throws and
                        // stops the whole import, so no rows are returned.
                        column.getValue().set(item, cellValue(cell, text, column.getValue().getType()));
                    }
                }
                // A row is dropped when all its mapped cells are blank, even if unmapped columns
                // hold data.
                if (!empty) {
                    rows.add(item);
                }
            }
        }
        return rows;
    }

    /**
     * 按字段类型转换单元格：数字单元格直接取数值，文本单元格按文本解析，日期文本格式为yyyy-MM-dd
     */
    private static Object cellValue(Cell cell, String text, Class<?> type) throws ParseException {
        // Numeric cells use their stored number, text cells are parsed from text. Example: a
        // numeric 12.9 in an Integer field is cast down to 12, while the text "12.9" throws
        // NumberFormatException.
        boolean numeric = cell.getCellType() == CellType.NUMERIC;
        if (type == Integer.class || type == int.class) {
            return numeric ? (int) cell.getNumericCellValue() : Integer.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return numeric ? cell.getNumericCellValue() : Double.valueOf(text);
        }
        if (type == Date.class) {
            // A numeric cell in a Date field is read as a spreadsheet date serial. Text goes
            // through WmsUtils.dateStringToDate.
            return numeric ? cell.getDateCellValue() : WmsUtils.dateStringToDate(text);
        }
        // Any other field type, such as String, gets the trimmed formatted text, so a numeric cell
        // holding 1 becomes "1".
        return text;
    }

    /**
     * 将数据按 ExcelExport 表头写成xlsx，作为附件下载
     */
    public static <T> void export(HttpServletResponse response, String name, List<T> rows, Class<T> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // The order in which fields are collected here becomes the column order of the sheet.
            if (field.isAnnotationPresent(ExcelExport.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        try (Workbook workbook = new XSSFWorkbook()) {
            // createSafeSheetName replaces characters that are not allowed in sheet names and
            // shortens the name to the allowed length.
            Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name));
            CellStyle dateStyle = workbook.createCellStyle();
            // Created once and reused for every date cell in the sheet.
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-MM-dd HH:mm:ss"));
            Row header = sheet.createRow(0);
            for (int i = 0; i < fields.size(); i++) {
                header.createCell(i).setCellValue(fields.get(i).getAnnotation(ExcelExport.class).value());
            }
            for (int r = 0; r < rows.size(); r++) {
                // Data starts below the header: object r goes to row r + 1.
                Row row = sheet.createRow(r + 1);
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(rows.get(r));
                    if (value == null) {
                        // A null value creates no cell, which reads back as empty text.
                        continue;
                    }
                    Cell cell = row.createCell(i);
                    if (value instanceof Number number) {
                        // Every Number is stored as a double, so an Integer 5 becomes 5.0 and
                        // displays as 5.
                        cell.setCellValue(number.doubleValue());
                    } else if (value instanceof Date date) {
                        cell.setCellValue(date);
                        cell.setCellStyle(dateStyle);
                    } else {
                        cell.setCellValue(value.toString());
                    }
                }
            }
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("UTF-8");
            // The filename* form carries a percent-encoded UTF-8 name, so Chinese names survive.
            // URLEncoder encodes a space as +, which is swapped for %20: "stock list" becomes
            // stock%20list.xlsx.
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(name + ".xlsx", StandardCharsets.UTF_8).replace("+", "%20"));
            // The content type and headers are set before this point because writing the body
            // commits the response.
            workbook.write(response.getOutputStream());
        } catch (IOException | IllegalAccessException e) {
            // Checked failures are rethrown unchecked, with the original exception kept as the
            // cause.
            throw new IllegalStateException("导出excel失败：" + e.getMessage(), e);
        }
    }
}
