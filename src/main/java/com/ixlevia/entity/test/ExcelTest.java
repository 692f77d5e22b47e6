/*
 * Holds one spreadsheet row with two text columns, a storage location id and a box id. Each field
 * carries the same header text on its import and export annotations, so a sheet can be read into
 * these objects and written back under identical column titles.
 */
package com.ixlevia.entity.test;

import com.ixlevia.utils.excel.ExcelExport;
import com.ixlevia.utils.excel.ExcelImport;

/**
 * @FileName ExcelTest.java
 */
public class ExcelTest {
    @ExcelImport("库位")
    @ExcelExport("库位")
    private String locationId;
    @ExcelImport("箱号")
    @ExcelExport("箱号")
    private String vehicleId;

    /**
     * Leaves both fields null so they can be filled through the setters afterward.
     */
    public ExcelTest() {
    }

    public ExcelTest(String locationId, String vehicleId) {
        this.locationId = locationId;
        this.vehicleId = vehicleId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
