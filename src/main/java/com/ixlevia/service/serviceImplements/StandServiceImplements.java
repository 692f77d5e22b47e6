/*
 * Passes stand queries and changes straight to the stand mapper with no logic of its own. Single
 * lookups take a stand ID, while deletes take a whole Stand object, so the mapper decides which of
 * its fields select the rows to remove. Results come back to the caller unchanged.
 */
package com.ixlevia.service.serviceImplements;

import com.ixlevia.entity.table.Stand;
import com.ixlevia.mapper.StandMapper;
import com.ixlevia.service.StandService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandServiceImplements implements StandService {
    private final StandMapper standMapper;

    @Autowired
    public StandServiceImplements(StandMapper standMapper) {
        this.standMapper = standMapper;
    }

    @Override
    public List<Stand> selStands(Stand stand) {
        return standMapper.selStands(stand);
    }

    @Override
    public Stand selStandById(String standId) {
        return standMapper.selStandById(standId);
    }

    @Override
    public int addStand(Stand stand) {
        return standMapper.addStand(stand);
    }

    @Override
    public int modifyStand(Stand stand) {
        return standMapper.modifyStand(stand);
    }

    @Override
    public int deleteStand(Stand stand) {
        return standMapper.deleteStand(stand);
    }
}
