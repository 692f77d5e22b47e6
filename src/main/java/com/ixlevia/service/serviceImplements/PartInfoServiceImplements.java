/*
 * Serves part records by forwarding each call unchanged to the part mapper, with no checks,
 * caching or transaction settings of its own. Lookups and deletes are keyed by a part number
 * passed as the material string. Write methods return the mapper's int result as is, so callers
 * decide what a zero means.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.PartInfo;
import com.ixlevia.mapper.PartInfoMapper;
import com.ixlevia.service.PartInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PartInfoServiceImplements implements PartInfoService {
    private final PartInfoMapper partInfoMapper;

    @Autowired
    public PartInfoServiceImplements(PartInfoMapper partInfoMapper) {
        this.partInfoMapper = partInfoMapper;
    }

    @Override
    public List<PartInfo> selParts(PartInfo partInfo) {
        return partInfoMapper.selParts(partInfo);
    }

    @Override
    public PartInfo selPartByPartNo(String material) {
        return partInfoMapper.selPartByPartNo(material);
    }

    @Override
    public int addPart(PartInfo partInfo) {
        return partInfoMapper.addPart(partInfo);
    }

    @Override
    public int modifyPart(PartInfo partInfo) {
        return partInfoMapper.modifyPart(partInfo);
    }

    @Override
    public int deletePartByPartNo(String material) {
        return partInfoMapper.deletePartByPartNo(material);
    }
}
