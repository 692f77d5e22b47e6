/*
 * Groups Location records under one layer number and forms the middle level of the row, layer and
 * location nesting that RowLocation holds. Both fields stay null until they are set.
 */
package com.ixlevia.entity.app;

import com.ixlevia.entity.table.Location;

import java.util.List;

public class LayerLocation {
    private Integer layer;
    private List<Location> currentColLocations;

    public Integer getLayer() {
        return layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<Location> getCurrentColLocations() {
        return currentColLocations;
    }

    public void setCurrentColLocations(List<Location> currentColLocations) {
        this.currentColLocations = currentColLocations;
    }
}
