/*
 * Serves POST endpoints under /wms/location that read and change storage locations and the
 * vehicles held in them, and replies with a ResponseEntity or TableResponse turned into a JSON
 * string by fastjson2. getLocations nests an area's locations into rows by queue, then into
 * layers. updateLocation registers an unknown vehicle before it saves the location. deleteVehicle
 * clears every location that holds the vehicle before it deletes the vehicle. The other endpoints
 * list free unlocked locations, page through vehicles, or update one vehicle. Each endpoint except
 * getLocations runs in a REPEATABLE_READ transaction, and the ones that catch exceptions mark it
 * rollback-only themselves.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.ixlevia.constants.WmsConstants;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.constants.enums.VehicleStatus;
import com.ixlevia.entity.app.LayerLocation;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.RowLocation;
import com.ixlevia.entity.page.PageDomain;
import com.ixlevia.entity.page.TableRequest;
import com.ixlevia.entity.page.TableResponse;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.service.LocationService;
import com.ixlevia.service.VehicleService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@CrossOrigin
@RequestMapping("/wms/location")
public class LocationController extends BaseController {
    /**
     * Reads locations through selLocations with a partly filled Location as the filter, and writes
     * them through modifyLocation.
     */
    private final LocationService locationService;

    /**
     * Looks vehicles up by id, pages them, and adds, modifies or deletes them.
     */
    private final VehicleService vehicleService;

    /**
     * Spring injects a proxy that resolves to the request being handled, so the singleton
     * controller can log each caller's IP address.
     */
    private final HttpServletRequest servletRequest;

    /**
     * Builds a row, then layer, then location tree. For queues {1, 2} where queue 1 has layers {1,
     * 2}, the reply holds row 1 with layers 1 and 2, then row 2 with its own layers, and each
     * layer lists its locations.
     */
    @PostMapping(value = "/getLocations")
    @ResponseBody
    public String getLocations(@RequestBody Location location) {
        ResponseEntity rsp = new ResponseEntity();
        try {
            // The query uses the area in the request body, and area 2 when none is given.
            Location locationQuery = new Location();
            locationQuery.setAreaId(location.getAreaId() == null ? 2 : location.getAreaId());
            List<Location> locations = locationService.selLocations(locationQuery);
            // Also needed because get(0) below would throw on an empty list.
            if (locations.isEmpty()) {
                logger.error("查询库位发生错误：库位不存在");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("查询库位发生错误：库位不存在");
                return JSON.toJSONString(rsp);
            }
            List<RowLocation> rowLocations = new LinkedList<>();
            // Sorting by queue in descending order puts the highest queue first, so maxRow is the
            // largest queue number. A null queue makes the comparator throw, and the catch turns
            // that into the ERROR reply.
            locations.sort(Comparator.comparing(Location::getQueue).reversed());
            int maxRow = locations.get(0).getQueue();
            // Rows run from 1 to maxRow, so locations with a queue below 1 fall into no row. For
            // example, queues {1, 2, 4} give rows 1, 2, 3 and 4.
            for (int i = 0; i < maxRow; i++) {
                int finalI = i;
                // The stream result is copied into an ArrayList because toList() is unmodifiable
                // and the list is sorted next.
                List<Location> currentRowLocations = new ArrayList<>(locations.stream().filter(l -> l.getQueue().equals(finalI + 1)).toList());
                List<LayerLocation> layerLocations = new LinkedList<>();
                // A queue number with no locations, such as row 3 of queues {1, 2, 4}, gives a row
                // without layers.
                currentRowLocations.sort(Comparator.comparing(Location::getLayer).reversed());
                int maxLayer = currentRowLocations.isEmpty() ? 0 : currentRowLocations.get(0).getLayer();
                // Layers run from 1 to the row's highest layer. Both sorts are stable, so
                // locations that share a layer keep the order the service returned them in.
                for (int j = 0; j < maxLayer; j++) {
                    int finalJ = j;
                    List<Location> currentLayerLocations = currentRowLocations.stream().filter(l -> l.getLayer().equals(finalJ + 1)).toList();
                    LayerLocation tempLayerLocation = new LayerLocation();
                    tempLayerLocation.setLayer(j + 1);
                    tempLayerLocation.setCurrentColLocations(currentLayerLocations);
                    layerLocations.add(tempLayerLocation);
                }
                RowLocation tempRowLocation = new RowLocation();
                tempRowLocation.setRow(i + 1);
                tempRowLocation.setCurrentLayerLocations(layerLocations);
                rowLocations.add(tempRowLocation);
            }
            logger.info("查询库位数据成功，库区：{}", locationQuery.getAreaId());
            rsp.setReturnData(rowLocations);
            rsp.setCode(ResponseCode.OK.getCode());
            rsp.setMessage("查询库位成功");
            return JSON.toJSONString(rsp);
        } catch (Exception e) {
            // The exception text goes back to the caller as the reply message.
            logger.info("查询库位发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
    }

    /**
     * Upserts the location. If the body carries a vehicle id that no vehicle has yet, the method
     * first creates that vehicle as ON, empty (isEmpty 1) and placed at this location. Both writes
     * share one transaction.
     */
    @PostMapping(value = "/updateLocation")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateLocation(@RequestBody Location location) {
        ResponseEntity rsp = new ResponseEntity();
        try {
            // With no vehicle id, no vehicle is created and the location is still updated.
            if (!StringUtils.isEmpty(location.getVehicleId())) {
                if (vehicleService.selVehicleById(location.getVehicleId()) == null) {
                    Vehicle newVehicle = new Vehicle();
                    newVehicle.setVehicleId(location.getVehicleId());
                    newVehicle.setVehicleStatus(VehicleStatus.ON.getCode());
                    newVehicle.setCurrentLocation(location.getLocationId());
                    newVehicle.setIsEmpty(1);
                    vehicleService.addVehicle(newVehicle);
                }
            }
            locationService.modifyLocation(location);
        } catch (Exception e) {
            // The exception is caught, so Spring would not roll back on its own. Marking the
            // transaction rollback-only undoes the new vehicle when modifyLocation fails.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("更新库位状态发生错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新库位状态成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Lists locations in the requested area whose status is EMPTY and whose lock flag is 0. Unlike
     * getLocations, it applies no default area.
     */
    @PostMapping(value = "/getAvailableLocations")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String getAvailableLocations(@RequestBody Location location) {
        logger.info("查询空闲可用库位");
        ResponseEntity rsp = new ResponseEntity();
        try {
            Location locationQuery = new Location();
            locationQuery.setAreaId(location.getAreaId());
            locationQuery.setLocationStatus(LocationStatus.EMPTY.getCode());
            locationQuery.setIsLock(0);
            List<Location> availableLocations = locationService.selLocations(locationQuery);
            rsp.setReturnData(availableLocations);
        } catch (Exception e) {
            // Keeps the error path the same as the write endpoints, even though this one only
            // reads.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("查询可用库位错误：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("查询可用库位成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Pages through vehicles, filtering only by the vehicle id in the param block. There is no
     * try/catch, so a service exception leaves the method and Spring rolls the transaction back
     * for unchecked exceptions.
     */
    @PostMapping(value = "/getVehicles")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String getVehicles(@RequestBody TableRequest<Vehicle, String> tableRequest) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到查询料箱请求：{}", JSON.toJSONString(tableRequest));
        TableResponse tblResp = new TableResponse();
        // A missing body, page block or param block gives an ERROR reply.
        if (tableRequest == null || tableRequest.getPage() == null || tableRequest.getParam() == null) {
            tblResp.setCode(ResponseCode.ERROR.getCode());
            tblResp.setMessage("请求数据为空，无法处理！");
            logger.error("请求数据为空，无法处理！");
            return JSON.toJSONString(tblResp);
        }
        PageDomain pageRequest = tableRequest.getPage();
        // An empty order-by string means PageHelper adds no ORDER BY clause.
        String orderByStr = "";
        Vehicle vehicleQuery = new Vehicle();
        vehicleQuery.setVehicleId(tableRequest.getParam().getVehicleId());
        // PageHelper applies paging to the next MyBatis query on this thread, so selVehicles must
        // be the call that comes right after.
        PageHelper.startPage(pageRequest.getPageNum(), pageRequest.getPageSize(), orderByStr);
        List<Vehicle> vehicles = vehicleService.selVehicles(vehicleQuery);
        // PageInfo reads the total count that PageHelper recorded for the paged query, which goes
        // into total beside the current page's rows.
        PageInfo<Vehicle> vehiclePageInfo = new PageInfo<>(vehicles);
        tblResp.setCode(ResponseCode.OK.getCode());
        tblResp.setMessage("查询料箱成功！");
        tblResp.setRows(vehiclePageInfo.getList());
        tblResp.setTotal(vehiclePageInfo.getTotal());
        return JSON.toJSONString(tblResp);
    }

    /**
     * Passes the whole vehicle body to modifyVehicle once a vehicle id is present, and rejects a
     * blank id without touching the database.
     */
    @PostMapping(value = "/updateVehicleInfo")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String updateVehicleInfo(@RequestBody Vehicle vehicle) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到更新料箱信息请求：{}", JSON.toJSONString(vehicle));
        ResponseEntity rsp = new ResponseEntity();
        try {
            if (StringUtils.isEmpty(vehicle.getVehicleId())) {
                logger.error("请求箱号为空");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请求箱号为空");
                return JSON.toJSONString(rsp);
            }
            vehicleService.modifyVehicle(vehicle);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("更新料箱信息成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Deletes a vehicle only if it is not found or its isEmpty flag is 1. An unknown id still goes
     * on to clear locations and call deleteVehicle.
     */
    @PostMapping(value = "/deleteVehicle")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String deleteVehicle(@RequestBody Vehicle vehicle) {
        logger.info("请求的ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        logger.info("接收到更新料箱信息请求：{}", JSON.toJSONString(vehicle));
        ResponseEntity rsp = new ResponseEntity();
        try {
            if (StringUtils.isEmpty(vehicle.getVehicleId())) {
                logger.error("请求箱号为空");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("请求箱号为空");
                return JSON.toJSONString(rsp);
            }
            Vehicle currentVehicle = vehicleService.selVehicleById(vehicle.getVehicleId());
            if (currentVehicle != null && currentVehicle.getIsEmpty() != 1) {
                logger.error("非空箱不允许删除");
                rsp.setCode(ResponseCode.ERROR.getCode());
                rsp.setMessage("非空箱不允许删除");
                return JSON.toJSONString(rsp);
            }
            Location locationQuery = new Location();
            locationQuery.setVehicleId(vehicle.getVehicleId());
            List<Location> locations = locationService.selLocations(locationQuery);
            // Each location that references the vehicle gets WmsConstants.EMPTY_STRING as its
            // vehicle id, so no location keeps pointing at the deleted vehicle. A failure partway
            // through rolls back the locations already cleared.
            for (Location location : locations) {
                location.setVehicleId(WmsConstants.EMPTY_STRING);
                locationService.modifyLocation(location);
            }
            vehicleService.deleteVehicle(vehicle);
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            logger.info("发生异常：{}", e.getMessage());
            rsp.setCode(ResponseCode.ERROR.getCode());
            rsp.setMessage(e.getMessage());
            return JSON.toJSONString(rsp);
        }
        rsp.setCode(ResponseCode.OK.getCode());
        rsp.setMessage("删除料箱成功");
        return JSON.toJSONString(rsp);
    }

    /**
     * Constructor injection fills all three final fields once, before any request is handled.
     */
    @Autowired
    public LocationController(final LocationService locationService, final VehicleService vehicleService, final HttpServletRequest servletRequest) {
        this.locationService = locationService;
        this.vehicleService = vehicleService;
        this.servletRequest = servletRequest;
    }
}
