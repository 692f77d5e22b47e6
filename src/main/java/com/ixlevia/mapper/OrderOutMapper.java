/*
 * MyBatis mapper for outbound order rows, covering single and list inserts, an update, delete by
 * id, and three styles of query.
 */
package com.ixlevia.mapper;

import com.ixlevia.entity.table.OrderOut;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @FileName OrderOutMapper.java
 */
@Mapper
public interface OrderOutMapper {

    int insert(OrderOut appOrderOut);

    int update(OrderOut appOrderOut);

    int insertList(List<OrderOut> appOrderOuts);

    int deleteOrderOut(String id);

    List<OrderOut> query(OrderOut orderOut);

    List<OrderOut> queryWithRowId(@Param("rowId") String rowId);

    List<OrderOut> queryWithParams(@Param("searchStr") String searchStr,@Param("orderStatus") List<Integer> orderStatus);
}
