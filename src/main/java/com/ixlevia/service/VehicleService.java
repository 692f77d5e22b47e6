/*
 * Service contract for vehicles with the same five signatures as the vehicle mapper, where delete
 * takes a whole Vehicle rather than an id.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Vehicle;

import java.util.List;

/**
 * @FileName VehicleService.java
 */
public interface VehicleService {

    List<Vehicle> selVehicles(Vehicle vehicle);

    Vehicle selVehicleById(String vehicleId);

    int addVehicle(Vehicle vehicle);

    int modifyVehicle(Vehicle vehicle);

    int deleteVehicle(Vehicle vehicle);
}
