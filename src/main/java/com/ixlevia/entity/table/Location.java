/*
 * Holds one storage location's position and status as a plain mutable bean extending BaseEntity,
 * with hand-written getters and setters for every field and three constructors for an empty,
 * id-only or equipment-only instance. No method here validates or links fields, so each setter
 * changes only its own field and every unset field stays null.
 */
package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;

/**
 * @Description: 货位管理
 **/
public class Location extends BaseEntity {

    /**
     * 货位编号
     */
    private String locationId;
    /**
     * 库区
     */
    private String wareArea;
    /**
     * Numeric area field with no tie to wareArea in this class; setting one never updates the
     * other.
     */
    private Integer areaId;
    /**
     * 巷道编号
     */
    private Integer tunnelId;
    /**
     * 设备编号
     */
    private Integer equipmentId;
    /**
     * 货位类型
     */
    private Integer locationType;
    /**
     * 货位队列
     */
    private Integer queue;
    /**
     * 货位行
     */
    private Integer line;
    /**
     * 货位层
     */
    private Integer layer;
    /**
     * 货位深度
     */
    private Integer depth;
    /**
     * 是否锁定
     */
    private Integer isLock;
    /**
     * 货位状态
     */
    private Integer locationStatus;
    /**
     * 载具编号
     */
    private String vehicleId;
    public String getWareArea() {
        return wareArea;
    }

    public void setWareArea(String wareArea) {
        this.wareArea = wareArea;
    }
    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public Location() {
    }

    /**
     * A String argument selects this overload, while an int or Integer selects the equipmentId
     * one, and a bare null literal matches both and does not compile.
     */
    public Location(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Sets only equipmentId, so new Location(3) yields a location whose locationId and every other
     * field are null.
     */
    public Location(Integer equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public Integer getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(Integer equipmentId) {
        this.equipmentId = equipmentId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getQueue() {
        return queue;
    }

    public void setQueue(Integer queue) {
        this.queue = queue;
    }

    public Integer getLine() {
        return line;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public Integer getLayer() {
        return layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    /**
     * Lock flag stored as an Integer rather than a boolean, so its getter returns null for an
     * unset location.
     */
    public Integer getIsLock() {
        return isLock;
    }

    public void setIsLock(Integer isLock) {
        this.isLock = isLock;
    }

    public Integer getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(Integer locationStatus) {
        this.locationStatus = locationStatus;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Integer getTunnelId() {
        return tunnelId;
    }

    public void setTunnelId(Integer tunnelId) {
        this.tunnelId = tunnelId;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public void setLocationType(Integer locationType) {
        this.locationType = locationType;
    }
}
