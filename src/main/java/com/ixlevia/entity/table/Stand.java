/*
 * Holds one stand's record on top of BaseEntity, with a getter and setter for each field. The two
 * filling constructors each set only part of the fields and leave the rest null.
 */
package com.ixlevia.entity.table;

import com.ixlevia.entity.BaseEntity;

/**
 * 货架基础信息表
 */
public class Stand extends BaseEntity {

	// 主键id
	private String standId;
	// 入库权值，入库等级，容量等级
	private Integer allowIn;
	// 出库权值，出库等级，FIFO
	private Integer allowOut;
	// 当前绑定的任务Id，标记唯一被绑定的任务
	private String taskId;
	// 0：未锁定 1：已锁定
	private Integer isLock;
	// 货架状态 10：空（无锁时），11：已结，12：入中，13：出中
	private Integer standStatus;
	// 所辖设备
	private Integer  equipmentId;
	// 所在区域
	private Integer areaId;
	// 货架类型 核心字段
	/**
	 * 1 正常货架 12 l2 中转接驳 13 wcs 接驳点(撞牌)
	 */
	private Integer standType;
	//货架ip
	private String standIp;


	public Stand() {
	}
	

	/**
	 * Sets only type, IP and status. Id, task, lock flag, in and out weights, equipment and area
	 * stay null, so code that reads them from such an instance must handle null.
	 */
	public Stand(Integer standType, String standIp, Integer standStatus) {
		super();
		this.standType = standType;
		this.standIp = standIp;
		this.standStatus = standStatus;
	}

	/**
	 * Fills every field except standIp, which stays null until setStandIp is called.
	 */
	public Stand(String standId, Integer allowIn, Integer allowOut, String taskId, Integer isLock, Integer standStatus,
			Integer equipmentId, Integer areaId, Integer standType) {
		super();
		this.standId = standId;
		this.allowIn = allowIn;
		this.allowOut = allowOut;
		this.taskId = taskId;
		this.isLock = isLock;
		this.standStatus = standStatus;
		this.equipmentId = equipmentId;
		this.areaId = areaId;
		this.standType = standType;
	}


	public String getStandId() {
		return standId;
	}

	public void setStandId(String standId) {
		this.standId = standId;
	}

	public Integer getAllowIn() {
		return allowIn;
	}

	public void setAllowIn(Integer allowIn) {
		this.allowIn = allowIn;
	}

	public Integer getAllowOut() {
		return allowOut;
	}

	public void setAllowOut(Integer allowOut) {
		this.allowOut = allowOut;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * The lock flag is a boxed Integer, so it is null on instances from the first two
	 * constructors. Comparing it with an int, as in getIsLock() == 1, unboxes it and throws
	 * NullPointerException.
	 */
	public Integer getIsLock() {
		return isLock;
	}

	public void setIsLock(Integer isLock) {
		this.isLock = isLock;
	}

	public Integer getStandStatus() {
		return standStatus;
	}

	public void setStandStatus(Integer standStatus) {
		this.standStatus = standStatus;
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

	/**
	 * Like the other numeric fields, standType is boxed. Compare it with equals or after a null
	 * check, because == between two Integer objects compares references outside the small cached
	 * range.
	 */
	public Integer getStandType() {
		return standType;
	}

	public void setStandType(Integer standType) {
		this.standType = standType;
	}

	public String getStandIp() {
		return standIp;
	}

	public void setStandIp(String standIp) {
		this.standIp = standIp;
	}

	
	
	

}
