/*
 * MyBatis mapper for stand records: listing by example and lookup by standId, plus insert, update
 * and delete calls that return affected row counts.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Stand;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName StandMapper.java
 */
@Mapper
public interface StandMapper {

    List<Stand> selStands(Stand stand);

    Stand selStandById(String standId);

    int addStand(Stand stand);

    int modifyStand(Stand stand);

    int deleteStand(Stand stand);
}
