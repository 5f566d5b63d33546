package com.security.supervpn.database;

/**
 * Where a country sits on the connected-state map: the map drawable index (background_wm_index)
 * and a point on an 800 x 400 map.
 */
public class VirtualLocation {
    private int mapindex;
    private int x;
    private int y;

    public VirtualLocation(int mapindex, int x, int y) {
        this.mapindex = mapindex;
        this.x = x;
        this.y = y;
    }

    public int getMapindex() {
        return mapindex;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
