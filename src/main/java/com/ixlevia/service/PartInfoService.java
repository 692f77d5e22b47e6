/*
 * Service contract for part records keyed by partNo, with the same five signatures as the part
 * mapper.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.PartInfo;

import java.util.List;

/**
 * @FileName PartInfoService.java
 */
public interface PartInfoService {

    List<PartInfo> selParts(PartInfo partInfo);

    PartInfo selPartByPartNo(String partNo);

    int addPart(PartInfo partInfo);

    int modifyPart(PartInfo partInfo);

    int deletePartByPartNo(String partNo);
}
