/*
 * Chooses a storage location for an inbound item in two steps. getNewLocation queries the empty
 * locations of one area, falling back from the item's grade to lower grades (A tries A, then B,
 * then C; B tries B, then C; C tries only C). checkCanUse then scans such a candidate list and
 * returns the first location that qualifies. A depth-1 location qualifies at once; a deeper one
 * qualifies only if it holds no stock and no location at the same position has an unfinished task.
 * The three mappers are injected once through the constructor and shared by both methods.
 */
package com.ixlevia.utils.storage;

import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.entity.table.AppOrderIn;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.mapper.LocationMapper;
import com.ixlevia.mapper.StockMapper;
import com.ixlevia.mapper.TaskMapper;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocationUtils {

    private static final Logger log = LoggerFactory.getLogger(LocationUtils.class);

    private final StockMapper stockMapper;

    private final LocationMapper locationMapper;

    private final TaskMapper taskMapper;

    /**
     * Constructor injection keeps the mapper fields final, so they are set once and never
     * reassigned.
     */
    @Autowired
    public LocationUtils(final StockMapper stockMapper, final LocationMapper locationMapper, final TaskMapper taskMapper) {
        this.stockMapper = stockMapper;
        this.locationMapper = locationMapper;
        this.taskMapper = taskMapper;
    }

    /**
     * 获取下一个（可用）的空库位
     *
     * @param areaId      库区id
     * @param appOrderIn 商品对象
     * @return 空（可用）的库位集合
     */
    public List<Location> getNewLocation(Integer areaId, AppOrderIn appOrderIn) {
        // Objects.equals makes a null grade match no branch, so such an item falls through to the
        // null return at the end.
        if (Objects.equals(appOrderIn.getWareHouse(), "A")) { // 判断该货物是否为A级产品
            Location query = new Location();
            query.setAreaId(areaId);
            query.setWareArea("A"); // A级别货物，优先放到A级库位
            query.setLocationStatus(LocationStatus.EMPTY.getCode());
            // A级别货物，该库区的A级别货位没有空间，则放到该库区的B级别货位
            List<Location> canUseLocations = locationMapper.selNextLocation(query);
            // Each fallback step reuses the same query object and only changes the grade; area and
            // status are set again to the same values.
            if (canUseLocations.isEmpty()) {
                log.info("A级优先级没有可用库位，开始寻找B级库位");
                query.setAreaId(areaId);
                query.setWareArea("B");
                query.setLocationStatus(LocationStatus.EMPTY.getCode());
                canUseLocations = locationMapper.selNextLocation(query);
                if (canUseLocations.isEmpty()) { // 没有可用B级别货位，放到该库区的C级别货位
                    log.info("A,B级优先级没有可用库位，开始寻找C级库位");
                    query.setAreaId(areaId);
                    query.setWareArea("C");
                    query.setLocationStatus(LocationStatus.EMPTY.getCode());
                    canUseLocations = locationMapper.selNextLocation(query);
                }
            }
            // Returns the result of the last query that ran, so an empty list means that no grade
            // in the fallback chain had a free location.
            return canUseLocations;
        } else if (Objects.equals(appOrderIn.getWareHouse(), "B")) { // 判断该货物是否为B级产品
            Location query = new Location();
            query.setAreaId(areaId);
            query.setWareArea("B");
            query.setLocationStatus(LocationStatus.EMPTY.getCode());
            List<Location> canUseLocations = locationMapper.selNextLocation(query);
            if (canUseLocations.isEmpty()) {
                log.info("B级优先级没有可用库位，开始寻找C级库位");
                query.setAreaId(areaId);
                query.setWareArea("C");
                query.setLocationStatus(LocationStatus.EMPTY.getCode());
                canUseLocations = locationMapper.selNextLocation(query);
            }
            return canUseLocations;
        } else if (Objects.equals(appOrderIn.getWareHouse(), "C")) { // 判断该货物是否为C级产品
            Location query = new Location();
            query.setAreaId(areaId);
            // The grade is taken from the item here, and in this branch it can only be "C".
            query.setWareArea(appOrderIn.getWareHouse());
            query.setLocationStatus(LocationStatus.EMPTY.getCode());
            return locationMapper.selNextLocation(query);
        }
        // Reached for any grade other than A, B or C, including null; checkCanUse treats this null
        // like an empty list.
        return null;
    }

    /**
     * 从候选库位中找出可用的库位
     *
     * @param canUseLocations 当前可用库位
     * @return 可用的库位，没有则返回null
     */
    public Location checkCanUse(List<Location> canUseLocations) {
        // A null or empty candidate list gives null without any database query.
        if (canUseLocations == null || canUseLocations.isEmpty()) {
            return null;
        }
        Location correctLocation = null;
        for (Location location : canUseLocations) {
            // A depth-1 location is taken at once, with no stock or task check. For candidates
            // [depth 2 holding stock, depth 1], the first is skipped at the stock check and the
            // second is returned.
            if (location.getDepth() == 1) { // 当前库位的深度
                correctLocation = location;
                break;
            }
            boolean canUse = false;
            // 当前库位已有库存则不可用
            Stock checkStock = new Stock();
            checkStock.setLocationId(location.getLocationId());
            List<Stock> checkResult = stockMapper.selStocks(checkStock);
            // Any stock row on the location disqualifies it, whatever its quantity.
            if (!checkResult.isEmpty()) {
                continue;
            }
            // Matches every location at the same area, equipment, queue, line and layer, and
            // leaves depth unset so that all depths are found.
            Location queryDifferentDepthLocation = new Location();
            queryDifferentDepthLocation.setAreaId(location.getAreaId());
            queryDifferentDepthLocation.setEquipmentId(location.getEquipmentId());
            queryDifferentDepthLocation.setQueue(location.getQueue());
            queryDifferentDepthLocation.setLine(location.getLine());
            queryDifferentDepthLocation.setLayer(location.getLayer());
            // 查询其他深度的库位
            List<Location> differentDepthLocations = locationMapper.selLocations(queryDifferentDepthLocation);
            // A null result skips the candidate. An empty result leaves canUse false, so a deeper
            // location with no other locations at its position is never chosen.
            if (differentDepthLocations == null) {
                continue;
            }
            // 判断相同位置的不同深度的库位是否有在执行任务
            if (!differentDepthLocations.isEmpty()) {
                canUse = true;
                for (Location differentDepthLocation : differentDepthLocations) {
                    // Even one unfinished task at any depth of this position blocks the candidate,
                    // and the scan moves on to the next one.
                    List<Task> locationTasks = taskMapper.haveNotCompleteTask(differentDepthLocation.getLocationId());
                    if (locationTasks != null && !locationTasks.isEmpty()) {
                        canUse = false;
                        break;
                    }
                }
            }
            if (canUse) {
                correctLocation = location;
                break;
            }
        }
        // Null when no candidate qualified.
        return correctLocation;
    }

}
