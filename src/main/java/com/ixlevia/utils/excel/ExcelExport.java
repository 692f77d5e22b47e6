/*
 * Marks a field for spreadsheet export, with value as the header text. Runtime retention lets
 * ExcelUtils find the annotation through reflection.
 */
package com.ixlevia.utils.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel导出列，value为表头
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelExport {
    String value();
}
