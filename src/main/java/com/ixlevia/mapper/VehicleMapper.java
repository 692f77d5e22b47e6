/*
 * MyBatis mapper for vehicles: listing by example, a fetch by vehicleId, and insert, update and
 * delete returning row counts, where delete takes the whole Vehicle.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Vehicle;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName VehicleMapper.java
 */
@Mapper
public interface VehicleMapper {

    List<Vehicle> selVehicles(Vehicle vehicle);

    Vehicle selVehicleById(String vehicleId);

    int addVehicle(Vehicle vehicle);

    int modifyVehicle(Vehicle vehicle);

    int deleteVehicle(Vehicle vehicle);
}
