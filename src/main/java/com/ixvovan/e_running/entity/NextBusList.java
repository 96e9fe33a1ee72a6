/*
 * Wraps a list of NextBus in field lins, exposed only through a getter.
 */
package com.ixvovan.e_running.entity;

import java.util.List;

public class NextBusList {
    private List<NextBus> lins;

    public List<NextBus> getLins() {
        return lins;
    }
}
