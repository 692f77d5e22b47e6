/*
 * Forms the top level of the nesting: one row number with its LayerLocation entries, and each
 * entry holds its own Location list. The list is null until set, and the getter returns it without
 * copying.
 */
package com.ixlevia.entity.app;

import java.util.List;

public class RowLocation {
    private Integer row;

    private List<LayerLocation> currentLayerLocations;

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public List<LayerLocation> getCurrentLayerLocations() {
        return currentLayerLocations;
    }

    public void setCurrentLayerLocations(List<LayerLocation> currentLayerLocations) {
        this.currentLayerLocations = currentLayerLocations;
    }
}
