/*
 * A single name/value string pair, the element type of EventEntity.params.
 */
package com.renvozo.library.analytics.entity;

public class Param {
	public String name;
	public String value;
}
