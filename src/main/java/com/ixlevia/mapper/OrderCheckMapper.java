/*
 * MyBatis mapper for inspection order rows. It covers single and list inserts, queries by example,
 * by record id or with no filter, and delete by id returning the affected row count.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.OrderCheck;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @FileName OrderCheckMapper.java
 */
@Mapper
public interface OrderCheckMapper {

    int insert(OrderCheck appOrderCheck);

    List<OrderCheck> query(OrderCheck orderCheck);

    List<OrderCheck> queryByRecordId(String recordId);

    int insertList(List<OrderCheck> appOrderCheckList);

    List<OrderCheck> queryAll();

    int delete(String id);
}
