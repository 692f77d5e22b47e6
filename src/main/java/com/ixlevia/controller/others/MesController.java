/*
 * Maps three POST endpoints under /api/mes: ReceiptIn, OutNotice and CheckNotice. Each validates
 * its request body, passes it unchanged to the matching MesService method, and returns that
 * MesApiLocalResponse as the JSON body. Nothing is logged or caught here, so failures in
 * MesService reach Spring's error handling.
 */
package com.ixlevia.controller.others;

import com.ixlevia.controller.BaseController;
import com.ixlevia.entity.app.mes.CheckNoticeRequest;
import com.ixlevia.entity.app.mes.MesApiLocalResponse;
import com.ixlevia.entity.app.mes.OutNoticeRequest;
import com.ixlevia.entity.app.mes.ReceiptInRequest;
import com.ixlevia.service.MesService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping(value = {"/api/mes"})
public class MesController extends BaseController{


    private final MesService mesService;


    // The paths keep their capital letters and must be called exactly as written, since Spring
    // matches paths case-sensitively by default.
    @PostMapping(value = {"/ReceiptIn"})
    public MesApiLocalResponse receiptIn(@RequestBody @Validated ReceiptInRequest request){
        return mesService.receiptIn(request);
    }

    @PostMapping(value = {"/OutNotice"})
    public MesApiLocalResponse outNotice(@RequestBody @Validated OutNoticeRequest request){
        return mesService.outNotice(request);
    }

    @PostMapping(value = {"/CheckNotice"})
    public MesApiLocalResponse checkNotice(@RequestBody @Validated CheckNoticeRequest request){
        return mesService.checkNotice(request);
    }




    // The single constructor injects the final MesService used by all three endpoints.
    @Autowired
    public MesController(final MesService mesService) {
        this.mesService = mesService;
    }

}
