/*
 * Service contract for storage locations, exposing four of the location mapper's operations with
 * the same signatures.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Location;

import java.util.List;

/**
 * @FileName LocationService.java
 */
public interface LocationService {

    List<Location> selLocations(Location location);

    List<Location> selNextLocation(Location location);

    int addLocation(Location location);

    int modifyLocation(Location location);
}
