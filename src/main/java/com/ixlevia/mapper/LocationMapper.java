/*
 * MyBatis mapper for storage locations, where the queries take a Location whose properties the
 * statements read as parameters.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Location;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName LocationMapper.java
 */
@Mapper
public interface LocationMapper {

    int selectAll(Location location);

    List<Location> selLocations(Location location);

    //查找当前料箱深度比传入的small_depth小的货位
    List<Location> selSmallDepthLocations(Location location);

    //查找对应巷道的下一个货位
    List<Location> selNextLocation(Location location);

    int addLocation(Location location);

    int modifyLocation(Location location);

    //库位仍空闲时占用并绑定载具，返回占用的行数
    int occupyEmptyLocation(Location location);
}
