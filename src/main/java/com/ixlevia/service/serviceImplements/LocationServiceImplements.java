/*
 * Spring service for warehouse Location records. It offers filtered lookup, next-location lookup,
 * insert and update, each one a direct call to the injected LocationMapper whose result is
 * returned unchanged, so this class has no state or call order of its own.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Location;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.service.LocationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocationServiceImplements implements LocationService {

    private final LocationMapper locationMapper;

    @Autowired
    public LocationServiceImplements(LocationMapper locationMapper){
        this.locationMapper = locationMapper;
    }
    @Override
    public List<Location> selLocations(Location location) {
        return locationMapper.selLocations(location);
    }

    /**
     * Which location counts as next for the given one is decided entirely by the mapper's query;
     * nothing here changes the argument or the returned list.
     */
    @Override
    public List<Location> selNextLocation(Location location) {
        return locationMapper.selNextLocation(location);
    }

    @Override
    public int addLocation(Location addLoc) {
        return locationMapper.addLocation(addLoc);
    }

    @Override
    public int modifyLocation(Location modifyLoc) {
        return locationMapper.modifyLocation(modifyLoc);
    }
}
