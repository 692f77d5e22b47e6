package com.ixlevia.service;

import com.ixlevia.entity.app.mes.CheckNoticeRequest;
import com.ixlevia.entity.app.mes.MesApiLocalResponse;
import com.ixlevia.entity.app.mes.OutNoticeRequest;
import com.ixlevia.entity.app.mes.ReceiptInRequest;

/**
 * @FileName MesService.java
 */
public interface MesService {
    /**
     * 接收入库单
     */
    MesApiLocalResponse receiptIn(ReceiptInRequest request);

    /**
     * 出库通知
     */
    MesApiLocalResponse outNotice(OutNoticeRequest request);

    /**
     * 检验通知
     */
    MesApiLocalResponse checkNotice(CheckNoticeRequest request);
}
