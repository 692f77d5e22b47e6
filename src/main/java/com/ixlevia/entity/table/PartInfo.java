/*
 * Describes one part record that is read from and written to spreadsheets, with a plain getter and
 * setter for each field. Each field carries an @ExcelImport label and an @ExcelExport label.
 * Except for SLED, every field's import label differs from its export label. Import labels are
 * mostly English and export labels are Chinese, so a column rename must edit both annotations
 * separately. partWeight is the only field that is not a String.
 */
package com.ixlevia.entity.table;

import com.ixlevia.utils.excel.ExcelExport;
import com.ixlevia.utils.excel.ExcelImport;

/**
 * No constructor is declared, so only the implicit no-argument one exists, and an instance starts
 * with every field null until its setters run.
 */
public class PartInfo {

    @ExcelImport("Material")
    @ExcelExport("零件号")
    private String material;

    /**
     * The import label is Desc and the export label is 描述 (description); neither one matches the
     * field name itemDesc.
     */
    @ExcelImport("Desc")
    @ExcelExport("描述")
    private String itemDesc;

    @ExcelImport("Category")
    @ExcelExport("零件类型")
    private String category;
    
    /**
     * The export label 策略 means strategy, not remark, so exported sheets show this column under
     * that heading.
     */
    @ExcelImport("CategoryRemark")
    @ExcelExport("策略")
    private String categoryRemark;
    
    @ExcelImport("Unload Place")
    @ExcelExport("卸货点")
    private String unloadPlace;
    
    @ExcelImport("Kitting Point")
    @ExcelExport("配料点")
    private String kittingPoint;
    
    @ExcelImport("Property")
    @ExcelExport("可用性")
    private String property;
    
    @ExcelImport("Vendor ID")
    @ExcelExport("供应商代码")
    private String vendorId;
    
    @ExcelImport("Data Owner")
    @ExcelExport("数据负责人")
    private String dataOwner;
    
    /**
     * A boxed Double, so a missing weight stays null rather than zero; unboxing it without a null
     * check throws NullPointerException.
     */
    @ExcelImport("Part Weight")
    @ExcelExport("重量")
    private Double partWeight;

    @ExcelImport("Storage Location")
    @ExcelExport("库位")
    private String storageLocation;
    
    @ExcelImport("Storage Type")
    @ExcelExport("存储类型")
    private String storageType;
    
    @ExcelImport("Storage Bin")
    @ExcelExport("BIN位")
    private String storageBin;

    /**
     * vendorNameEN and vendorNameCN form a pair, and only the Chinese name's import label is
     * itself Chinese (供应商, vendor).
     */
    @ExcelImport("Vendor Name")
    @ExcelExport("供应商名称(英文)")
    private String vendorNameEN;
    
    @ExcelImport("供应商")
    @ExcelExport("供应商名称(中文)")
    private String vendorNameCN;
    
    @ExcelImport("Vendor Country")
    @ExcelExport("供应商国家/地区")
    private String vendorCountry;
    
    /**
     * The all-capital name matters for bean property lookup: under the JavaBeans rule, getSLED
     * maps to a property named SLED, not sLED, because its first two letters are upper case.
     */
    @ExcelImport("SLED")
    @ExcelExport("SLED")
    private String SLED;

    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    @ExcelImport("UpdateDate")
    @ExcelExport("更新时间")
    private String updateDate;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryRemark() {
        return categoryRemark;
    }

    public void setCategoryRemark(String categoryRemark) {
        this.categoryRemark = categoryRemark;
    }

    public String getUnloadPlace() {
        return unloadPlace;
    }

    public void setUnloadPlace(String unloadPlace) {
        this.unloadPlace = unloadPlace;
    }

    public String getKittingPoint() {
        return kittingPoint;
    }

    public void setKittingPoint(String kittingPoint) {
        this.kittingPoint = kittingPoint;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(String dataOwner) {
        this.dataOwner = dataOwner;
    }

    public Double getPartWeight() {
        return partWeight;
    }

    public void setPartWeight(Double partWeight) {
        this.partWeight = partWeight;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getStorageBin() {
        return storageBin;
    }

    public void setStorageBin(String storageBin) {
        this.storageBin = storageBin;
    }

    public String getVendorNameEN() {
        return vendorNameEN;
    }

    public void setVendorNameEN(String vendorNameEN) {
        this.vendorNameEN = vendorNameEN;
    }

    public String getVendorCountry() {
        return vendorCountry;
    }

    public void setVendorCountry(String vendorCountry) {
        this.vendorCountry = vendorCountry;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getSLED() {
        return SLED;
    }

    public void setSLED(String SLED) {
        this.SLED = SLED;
    }

    public String getVendorNameCN() {
        return vendorNameCN;
    }

    public void setVendorNameCN(String vendorNameCN) {
        this.vendorNameCN = vendorNameCN;
    }
    
    

}
