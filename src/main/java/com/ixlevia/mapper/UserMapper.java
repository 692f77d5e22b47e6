/*
 * MyBatis mapper returning the users for an example User whose properties the statement reads as
 * parameters.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.User;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName UserMapper.java
 */
@Mapper
public interface UserMapper {

    List<User> selectUsers(User user);
}
