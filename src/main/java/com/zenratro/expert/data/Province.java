/*
 * Serializable holder of province and city fields, all Strings, with cities stored as one String.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 城市列表 */
public class Province implements Serializable{
	private static final long serialVersionUID = 1L;
	public String province_id;
	public String province_name;
	public String cities;
	public String name;
	public String city_id;
	@Override
	public String toString() {
		// Leaves province_name out of its output.
		return "Province [province_id=" + province_id + ", cities=" + cities
				+ ", name=" + name + ", city_id=" + city_id + "]";
	}
	
}
