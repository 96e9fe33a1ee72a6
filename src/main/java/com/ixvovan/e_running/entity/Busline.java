/*
 * Holds one direction of a bus line as a list of stops; getList returns the held list itself and
 * is null until the field is filled.
 */
package com.ixvovan.e_running.entity;

import java.util.List;

/**
 * 一条线路一个方向的站点（含 identify 为 4 的轨迹点）
 */
public class Busline {
    private List<Busstop> list;

    public List<Busstop> getList() {
        return list;
    }
}
