/*
 * Test and maintenance endpoints for seeding warehouse data and trying out helper utilities. One
 * endpoint generates a fixed grid of storage locations, skipping any already found. Another reads
 * an uploaded spreadsheet of location and vehicle pairs, marks each listed location as occupied
 * and inserts or updates its vehicle in one transaction. The rest export two fixed rows as a
 * spreadsheet and return an encrypted form of a submitted password.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.enums.LocationStatus;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.constants.enums.VehicleStatus;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.table.Location;
import com.ixlevia.entity.table.User;
import com.ixlevia.entity.table.Vehicle;
import com.ixlevia.entity.test.ExcelTest;
import com.ixlevia.service.LocationService;
import com.ixlevia.service.VehicleService;
import com.ixlevia.utils.MyPassword;
import com.ixlevia.utils.excel.ExcelUtils;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@CrossOrigin
@RequestMapping("/wms/test")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class TestController extends BaseController {

    private final LocationService locationService;

    private final VehicleService vehicleService;

    //生成库位，已存在的跳过
    @PostMapping("/genLocations")
    @ResponseBody
    public String genLocations() {
        for (int i = 3; i <= 6; i++) {
            for (int j = 1; j < 2; j++) {
                for (int k = 1; k <= 5; k++) {
                    Location tempLocation = new Location();
                    tempLocation.setLocationId("A" + i + "-" + j + "-" + k);
                    tempLocation.setAreaId(2);
                    tempLocation.setTunnelId(1);
                    tempLocation.setEquipmentId(2);
                    tempLocation.setLocationType(0);
                    tempLocation.setQueue(1);
                    tempLocation.setLine(i);
                    tempLocation.setLayer(k);
                    tempLocation.setDepth(1);
                    tempLocation.setIsLock(0);
                    tempLocation.setLocationStatus(LocationStatus.EMPTY.getCode());
                    // The fully populated location is used as the query, and it is inserted only
                    // when that lookup returns nothing, so running the endpoint again adds no
                    // duplicates of rows it finds.
                    List<Location> locations = locationService.selLocations(tempLocation);
                    if (locations.size() == 0) {
                        locationService.addLocation(tempLocation);
                    }
                }
            }
        }
        return "success";
    }

    @PostMapping("/genETagLocations")
    @ResponseBody
    public String genETagLocations() {
        return "success";
    }

    //用于导入excel添加托盘库位绑定信息
    @PostMapping("/testExcelImport")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String testExcelImport(@RequestPart("file") MultipartFile file) {
        ResponseEntity response = new ResponseEntity();
        try {
            // Each row supplies a location id and a vehicle number. Any failure while reading or
            // applying rows rolls back every row already applied.
            List<ExcelTest> tests = ExcelUtils.readMultipartFile(file, ExcelTest.class);
            for (ExcelTest test : tests) {
                Location locationQuery = new Location();
                locationQuery.setLocationId(test.getLocationId());
                List<Location> locations = locationService.selLocations(locationQuery);
                // Rows whose location id matches nothing are skipped silently, yet they still
                // appear in the returned data, which echoes every parsed row.
                if (locations.size() > 0) {
                    Location currentLocation = locations.get(0);
                    currentLocation.setLocationStatus(LocationStatus.OCCUPY.getCode());
                    // The trimmed number is left-padded with zeros to four characters: " 7 "
                    // becomes "7", then "0007", then "XZBK0007". A value already four or more
                    // characters long is left as it is.
                    currentLocation.setVehicleId("XZBK" + StringUtils.leftPad(test.getVehicleId().trim(), 4, "0"));
                    locationService.modifyLocation(currentLocation);
                    Vehicle vehicle = new Vehicle();
                    vehicle.setVehicleId("XZBK" + StringUtils.leftPad(test.getVehicleId().trim(), 4, "0"));
                    vehicle.setCurrentLocation(test.getLocationId());
                    vehicle.setVehicleStatus(VehicleStatus.ON.getCode());
                    vehicle.setIsEmpty(1);
                    // Upsert by vehicle id: a vehicle not yet stored is added, otherwise it is
                    // overwritten with this location, status ON and empty flag 1.
                    Vehicle existVehicle = vehicleService.selVehicleById(vehicle.getVehicleId());
                    if (existVehicle == null) {
                        vehicleService.addVehicle(vehicle);
                    } else {
                        vehicleService.modifyVehicle(vehicle);
                    }
                }
            }
            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("导入excel成功");
            response.setReturnData(tests);
        } catch (Exception e) {
            // No detail of the exception is logged or returned, only a generic import error
            // message.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            response.setCode(ResponseCode.ERROR.getCode());
            response.setMessage("导入excel发生错误");
        }
        logger.info(JSON.toJSONString(response));
        return JSON.toJSONString(response);
    }

    //用于导出excel
    @GetMapping("/testExcelExport")
    @ResponseBody
    public void testExcelExport(HttpServletResponse response) {
        // Two fixed rows are written straight to the servlet response, so the method returns
        // nothing and the file name comes from the title passed to ExcelUtils.export.
        List<ExcelTest> tests = new ArrayList<>();
        ExcelTest temp1 = new ExcelTest("010101", "XZBK0001");
        ExcelTest temp2 = new ExcelTest("020101", "XZBK0002");
        tests.add(temp1);
        tests.add(temp2);
        ExcelUtils.export(response, "测试导出", tests, ExcelTest.class);
    }

    //返回加密后的密码
    @PostMapping("/genPassword")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)
    public String genPassword(@RequestBody User user) {
        ResponseEntity response = new ResponseEntity();
        response.setCode(ResponseCode.OK.getCode());
        response.setMessage("创建密码成功");
        // Only the encrypted password is returned and nothing is stored. The response always
        // reports success.
        response.setReturnData(MyPassword.encrypt(user.getLoginPassword()));
        return JSON.toJSONString(response);
    }

}
