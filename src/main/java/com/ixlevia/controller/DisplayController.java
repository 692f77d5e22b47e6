/*
 * Read-only location queries for a display screen under /api/query. queryLocationInfo with a
 * location id looks the location up through LocationService. When a vehicle sits on that location,
 * it gathers the vehicle's stock rows at the location through StockService into entries of goods
 * id, name and real quantity. Every outcome of that method is a fastjson string of a
 * ResponseEntity with an OK or ERROR code. The parameterless endpoint returns the locations
 * matched by an empty probe as a bare JSON array, and both endpoints log the caller's address from
 * the injected request.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.WmsConstants;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.app.display.LocationData;
import com.ixlevia.entity.app.display.LocationInfo;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.service.LocationService;
import com.ixlevia.service.StockService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 大屏库位信息查询接口
 **/
@Controller
@CrossOrigin // 解决跨域
@RequestMapping("/api/query")
public class DisplayController extends BaseController{
    private final StockService stockService;
    private final LocationService locationService;
    private final HttpServletRequest servletRequest;

    /**
     * location is a required request parameter, so Spring rejects a request without it before this
     * method runs, while an empty value reaches the isEmpty check below.
     */
    @GetMapping("/queryLocationInfo")
    @ResponseBody
    public String queryLocationInfo(@RequestParam String location) {

        // Logged before validation, so rejected queries are recorded too.
        logger.info("接收到查询大屏库位信息请求，ip地址：{}，参数：{}", HttpUtils.getIpAddr(servletRequest), location);

        ResponseEntity response = new ResponseEntity();

        if (StringUtils.isEmpty(location)) {
            logger.error("查询失败，参数中库位号为空");

            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("查询失败，参数中库位号为空");

            return JSON.toJSONString(response);
        }

        // 根据库位查询库位信息
        Location locationQuery = new Location();
        // Only the location id is set on the probe, and the first returned row is treated as the
        // location.
        locationQuery.setLocationId(location);
        List<Location> locations = locationService.selLocations(locationQuery);

        // 当前库位数量是0就直接返回
        if (locations.size() == 0) {
            logger.error("查询失败，该库位立体库中不存在");

            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("查询失败，请检查库位号正确性");

            return JSON.toJSONString(response);
        }

        // 找到库位信息
        Location currentLocation = locations.get(0);

        // 当前货位的托盘
        String vehicleNo = currentLocation.getVehicleId();

        // 如果托盘号为空，就直接返回空货位信息
        if (StringUtils.isEmpty(vehicleNo)) {
            // 最终返回的对象
            LocationInfo returnData = new LocationInfo();

            returnData.setLocationId(location);
            // A location with no vehicle answers OK with an empty vehicle number and no
            // locationData set, instead of an error.
            returnData.setVehicleNo(WmsConstants.EMPTY_STRING);

            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("查询成功");
            response.setReturnData(returnData);

            return JSON.toJSONString(response);
        }
        // 查询货位上所有库存信息
        Stock stockQuery = new Stock();
        // Stock is filtered by both the location and the vehicle found on it.
        stockQuery.setLocationId(location);
        stockQuery.setVehicleId(vehicleNo);
        List<Stock> stocks = stockService.selStocks(stockQuery);

        // 最终返回的明细
        List<LocationData> locationData = new LinkedList<>();
        // 对查询出来的stock库存表信息进行处理
        LocationData tempData;
        // Each stock row becomes one detail entry; with no stock rows the response is still OK
        // with an empty list.
        for (Stock tempStock: stocks) {
            tempData = new LocationData();
            tempData.setGoodsId(tempStock.getGoodsId());
            tempData.setGoodsName(tempStock.getGoodsName());
            tempData.setGoodsNum(tempStock.getRealNum());
            locationData.add(tempData);
        }

        // 最终返回的对象
        LocationInfo returnData = new LocationInfo();
        returnData.setLocationId(location);
        returnData.setVehicleNo(vehicleNo);
        returnData.setLocationData(locationData);

        response.setCode(ResponseCode.OK.getCode());
        response.setMessage("查询成功");
        response.setReturnData(returnData);

        return JSON.toJSONString(response);
    }

    @GetMapping("/getAllLocations")
    @ResponseBody
    public String queryLocationInfo() {

        logger.info("接收到查询大屏所有库位信息请求，ip地址：{}", HttpUtils.getIpAddr(servletRequest));
        // Same method name as the single-location query, but with no parameters and a different
        // path. It passes an empty probe and serializes the service's list directly, without a
        // ResponseEntity.
        return JSON.toJSONString(locationService.selLocations(new Location()));
    }

    /**
     * The injected HttpServletRequest is used only for getIpAddr in the two log lines.
     */
    @Autowired
    public DisplayController(final StockService stockService,
                             final LocationService locationService,
                             final HttpServletRequest servletRequest) {
        this.stockService = stockService;
        this.locationService = locationService;
        this.servletRequest = servletRequest;
    }
}
