/*
 * Mutable x/y point with an optional text. copyFrom copies all three fields and leaves the point
 * untouched when the source is null, while equals compares only the coordinates.
 */
package com.renvozo.meitupic.modularembellish.filter.widget;

/**
 * PointData
 * 作用:简单数据类，保存x,y坐标以及文字，实现比较方法
 *
 */
public class PointData{
	private float x;
	private float y;
	private String text;
	
	public PointData(){}
	
	public PointData(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public float getX() {
		return x;
	}
	
	public void setXY(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public void copyFrom(PointData source) {
		if (source == null){
			return;
		}
		x = source.getX();
		y = source.getY();
		text = source.getText();
	}
	
	public float getY() {
		return y;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object arg) {
		boolean result = false;
		if(arg != null && arg instanceof PointData){
			PointData other = (PointData) arg;
			result = true;
			if(this != other){
				result = false;
				if(this.getX() == other.getX()
						&&this.getY() == other.getY()){
					result = true;
				}
			}
		}
		return result;
	}

}
