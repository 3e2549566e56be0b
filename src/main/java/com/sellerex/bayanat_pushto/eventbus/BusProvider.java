/*
 * Hands every caller the same Otto Bus, created once when the class loads.
 */
package com.sellerex.bayanat_pushto.eventbus;

import com.squareup.otto.Bus;

/*
 * The app's one event bus.
 */

public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
