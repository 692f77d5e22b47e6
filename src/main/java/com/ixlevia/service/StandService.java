/*
 * Service contract for stands with the same five signatures as the stand mapper; delete takes a
 * whole Stand.
 */
package com.ixlevia.service;

import com.ixlevia.entity.table.Stand;

import java.util.List;

/**
 * @FileName StandService.java
 */
public interface StandService {

    List<Stand> selStands(Stand stand);

    Stand selStandById(String standId);

    int addStand(Stand stand);

    int modifyStand(Stand stand);

    int deleteStand(Stand stand);
}
