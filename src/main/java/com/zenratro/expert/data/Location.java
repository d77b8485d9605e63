/*
 * Serializable holder of a city name plus latitude and longitude, all kept as Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 位置信息 */
public class Location implements Serializable{
	private static final long serialVersionUID = 1L;
	public String SelectCity;
	public String Latitude;
	public String Longitude;
}
