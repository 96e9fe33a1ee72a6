/*
 * Holds one bus line result as a single object that can be passed around; the setter replaces it.
 */
package com.ixvovan.e_running.msg;

import com.amap.api.services.busline.BusLineItem;

public class BusMessage {
	private BusLineItem busLines;

	public BusMessage(BusLineItem busLines) {
		this.busLines = busLines;
	}

	public BusLineItem getBusLines() {
		return busLines;
	}

	public void setBusLines(BusLineItem busLines) {
		this.busLines = busLines;
	}
}
