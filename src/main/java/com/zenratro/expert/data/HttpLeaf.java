/*
 * Serializable holder of six String fields.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * Http获取到未下载的
 * 
 *
 */
public class HttpLeaf implements Serializable {

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape and any change
	 * to the fields alters it.
	 */
	public String info;
	public String name;
	public String timestamp;
	public String image;
	public String price;
	public String leaf_id;

	@Override
	public String toString() {
		return "HttpLeaf [info=" + info + ", name=" + name + ", timestamp="
				+ timestamp + ", image=" + image + ", price=" + price
				+ ", leaf_id=" + leaf_id + "]";
	}
	

}
