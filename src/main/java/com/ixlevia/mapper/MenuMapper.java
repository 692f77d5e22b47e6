/*
 * MyBatis mapper returning the menu entries for a role id, passed as a primitive int so it can
 * never be null.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.Menu;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName MenuMapper.java
 */
@Mapper
public interface MenuMapper {
    List<Menu> selMenuByRoleId(int roleId);
}
