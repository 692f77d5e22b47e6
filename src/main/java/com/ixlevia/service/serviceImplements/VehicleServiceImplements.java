/*
 * Spring service that forwards each vehicle query, insert, update and delete straight to
 * VehicleMapper and returns the mapper's result unchanged, adding no checks or conversions of its
 * own.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.mapper.VehicleMapper;
import com.ixlevia.service.VehicleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VehicleService
 */
@Service
public class VehicleServiceImplements implements VehicleService {

    private final VehicleMapper vehicleMapper;

    @Autowired
    public VehicleServiceImplements(final VehicleMapper vehicleMapper) {
        this.vehicleMapper = vehicleMapper;
    }

    @Override
    public List<Vehicle> selVehicles(final Vehicle vehicle) {
        // The passed Vehicle acts as the query filter; which of its fields narrow the result is
        // decided by the mapper.
        return this.vehicleMapper.selVehicles(vehicle);
    }

    @Override
    public Vehicle selVehicleById(final String vehicleId){
        return this.vehicleMapper.selVehicleById(vehicleId);
    }

    @Override
    public int addVehicle(final Vehicle vehicle) {
        // The int comes straight from the mapper, so its meaning is defined there; modify and
        // delete below work the same way.
        return this.vehicleMapper.addVehicle(vehicle);
    }

    @Override
    public int modifyVehicle(final Vehicle vehicle){
        return this.vehicleMapper.modifyVehicle(vehicle);
    }

    @Override
    public int deleteVehicle(final Vehicle vehicle) {
        return this.vehicleMapper.deleteVehicle(vehicle);
    }
    
}
