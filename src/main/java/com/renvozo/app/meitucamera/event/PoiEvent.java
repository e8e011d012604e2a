/*
 * Pairs a map point of interest with a name in one immutable event payload.
 */
package com.renvozo.app.meitucamera.event;

import com.renvozo.library.maps.search.common.Poi;

public class PoiEvent {

	private Poi poi;
	private String name;

	public PoiEvent(Poi poi, String name) {
		this.poi = poi;
		this.name = name;

	}

	public Poi getPoi() {
		return poi;
	}
	
	public String getName() {
		return name;
	}
	 

}
