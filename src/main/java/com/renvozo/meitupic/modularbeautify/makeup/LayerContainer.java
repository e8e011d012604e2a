/*
 * Holds named drawing layers in insertion order; drawLayers and dispatchTouch visit them in that
 * order and skip null entries.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态显示图层的入口类
 */

public class LayerContainer {

	private static final String TAG = LayerContainer.class.getName();

	private LinkedHashMap<String, MultiFaceTool> layers = new LinkedHashMap<String, MultiFaceTool>();

	public void drawLayers(Canvas canvas){

		for(Map.Entry<String, MultiFaceTool> entry: layers.entrySet()){

			MultiFaceTool layer = entry.getValue();

			if(layer != null){
				layer.onDraw(canvas);
			}

		}

	}


	public void dispatchTouch(MotionEvent event){

		for(Map.Entry<String, MultiFaceTool> entry: layers.entrySet()){

			MultiFaceTool layer = entry.getValue();

			if(layer != null){
				layer.onTouchEvent(event);
			}

		}

	}

	/**
	 * Reusing a tag replaces that layer but keeps its original position in the order, because
	 * LinkedHashMap keeps insertion order on re-put.
	 */
	public void addLayer(String tag, MultiFaceTool layer){
		this.layers.put(tag, layer);
	}


}
