/*
 * MyBatis mapper for part records keyed by partNo, offering listing by example, a single fetch,
 * and insert, update and delete calls returning affected row counts.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.PartInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName PartInfoMapper.java
 */
@Mapper
public interface PartInfoMapper {

    List<PartInfo> selParts(PartInfo partInfo);

    PartInfo selPartByPartNo(String partNo);

    int addPart(PartInfo partInfo);

    int modifyPart(PartInfo partInfo);

    int deletePartByPartNo(String partNo);
}
