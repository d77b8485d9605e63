/*
 * Serializable holder of the three String values num, value and tp, all printed by toString.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 获得订单号返回的参数
 * 
 *
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;

	public String num;
	public String value;
	public String tp;

	@Override
	public String toString() {
		return "Product [num=" + num + ", value=" + value + ", tp=" + tp + "]";
	}

}
