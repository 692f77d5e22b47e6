/*
 * Holds one vehicle's id, location, status code and load flag on top of BaseEntity, with a getter
 * and setter for each field.
 */
package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;

public class Vehicle extends BaseEntity {
	// 主键id
	private String vehicleId;
	// 当前位置
	private String currentLocation;
	// 状态 10:空闲 21：运作中 22：自主充电中 31：接收指令中
	private Integer vehicleStatus;
	// 小车是否正在搬运(默认0非空)
	private Integer isEmpty;

	public Vehicle() {
	}

	/**
	 * Sets only the id; location, status and load flag stay null until they are set.
	 */
	public Vehicle(String vehicleId) {
		super();
		this.vehicleId = vehicleId;
	}
	
	
	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	public Integer getVehicleStatus() {
		return vehicleStatus;
	}

	public void setVehicleStatus(Integer vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
	}

	/**
	 * A boxed Integer with no initializer, so it is null on a new instance until setIsEmpty runs.
	 */
	public Integer getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(Integer isEmpty) {
		this.isEmpty = isEmpty;
	}

}
