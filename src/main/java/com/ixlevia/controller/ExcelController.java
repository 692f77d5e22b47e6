/*
 * Moves data between the database and Excel files under /wms/excel. uploadPartInfos parses an
 * uploaded file into PartInfo rows with ExcelUtils. In one repeatable-read transaction it updates
 * or inserts each row through PartInfoService, answering with a fastjson string of a
 * ResponseEntity. The three download endpoints each query one table through a service with an
 * empty probe object and have ExcelUtils write the result as a workbook titled for that report.
 */
package com.ixlevia.controller;

import com.alibaba.fastjson2.JSON;
import com.ixlevia.constants.enums.ResponseCode;
import com.ixlevia.entity.app.ResponseEntity;
import com.ixlevia.entity.table.PartInfo;
import com.ixlevia.entity.table.Stock;
import com.ixlevia.entity.table.Task;
import com.ixlevia.service.PartInfoService;
import com.ixlevia.service.StockService;
import com.ixlevia.service.TaskRecordService;
import com.ixlevia.utils.HttpUtils;
import com.ixlevia.utils.excel.ExcelUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * excel上传下载
 **/
@Controller
@CrossOrigin // 解决跨域
@RequestMapping("/wms/excel")
public class ExcelController extends BaseController{
    private final StockService stockService;
    private final PartInfoService partInfoService;
    private final HttpServletRequest servletRequest;
    private final TaskRecordService taskRecordService;


    /**
     * 将PartInfo信息导入数据库
     */
    @PostMapping("/uploadPartInfos")
    @ResponseBody
    @Transactional(isolation = Isolation.REPEATABLE_READ, propagation = Propagation.REQUIRED)

    public String uploadPartInfos(@RequestPart("file")MultipartFile file) {
        logger.info("接收到导入零件信息请求，ip地址：{}", HttpUtils.getIpAddr(servletRequest));

        ResponseEntity response = new ResponseEntity();
        try {
            // Any failure while parsing the sheet lands in the catch below, before anything is
            // written.
            List<PartInfo> partInfos = ExcelUtils.readMultipartFile(file, PartInfo.class);
            for (PartInfo partInfo : partInfos) {
                // A part is matched by its material number: a non-null lookup result means the row
                // updates the existing part, otherwise it is inserted.
                if (partInfoService.selPartByPartNo(partInfo.getMaterial()) != null) {
                    partInfoService.modifyPart(partInfo);
                } else {
                    partInfoService.addPart(partInfo);
                }
            }
            response.setCode(ResponseCode.OK.getCode());
            response.setMessage("导入excel成功");
            // The parsed rows are echoed back as return data.
            response.setReturnData(partInfos);
        } catch (Exception e) {
            // Rolling back makes the import all or nothing: if the fifth row fails, the writes for
            // rows one to four are undone too, though the error is returned as a normal response.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            response.setCode(ResponseCode.ERROR.getCode());
            // The catch logs nothing, and the exception message goes only into the response.
            response.setMessage(e.getMessage());
        }
        return JSON.toJSONString(response);
    }

    /**
     * 下载数据库中所有的库存的信息（excel）
     */
    @GetMapping("/downloadStockExcel")
    @ResponseBody
    public void downloadStockExcel(HttpServletResponse response){
        List<Stock> stocks = stockService.selStocks(new Stock());
        // With a void return, ExcelUtils writes the workbook straight into the servlet response.
        ExcelUtils.export(response, "库存报表", stocks, Stock.class);
    }

    /**
     * 下载入库记录表的信息（表格）
     */

    @GetMapping("/downloadRukuExcel")
    @ResponseBody
    public void downloadRukuExcel(HttpServletResponse response){
        // The probe Task has no fields set, like the Stock and PartInfo probes in the other
        // downloads.
        List<Task> ruku = taskRecordService.selTasks(new Task());
        ExcelUtils.export(response, "入库记录报表", ruku, Task.class);
    }

    /**
     * 下载物料信息（表格）
     */
    @GetMapping("/downloadMaterialExcel")
    @ResponseBody
    public void downloadMaterialExcel(HttpServletResponse response){
        List<PartInfo> materials = partInfoService.selParts(new PartInfo());
        ExcelUtils.export(response, "物料信息", materials, PartInfo.class);
    }

    @Autowired
    public ExcelController(final StockService stockService,
                           final PartInfoService partInfoService,
                           final HttpServletRequest servletRequest,
                           final TaskRecordService taskRecordService ) {
        this.stockService = stockService;
        this.partInfoService = partInfoService;
        this.servletRequest = servletRequest;
        this.taskRecordService = taskRecordService;
    }
}
