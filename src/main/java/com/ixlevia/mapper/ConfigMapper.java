/*
 * MyBatis mapper for configuration rows, offering a lookup taking a name and an update whose int
 * result is the affected row count.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Config;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName ConfigMapper.java
 */
@Mapper
public interface ConfigMapper {
    List<Config> selectConfigs(String name);

    int updateConfig(Config config);
}
