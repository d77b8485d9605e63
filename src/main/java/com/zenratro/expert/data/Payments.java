/*
 * Serializable holder for one payment record. total_fee, product_num and created_at are Strings,
 * so sorting or summing them needs parsing first.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Payments implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expert;
	public String title;
	public String image;
	public String stime;
	public String vid;
	public String total_fee;
	public String product_type;
	public String product_id;
	public String product_num;
	public String created_at;

	@Override
	public String toString() {
		// Prints all ten fields in declaration order.
		return "Payments [expert=" + expert + ", title=" + title + ", image="
				+ image + ", stime=" + stime + ", vid=" + vid
				+ ", total_fee=" + total_fee + ", product_type=" + product_type
				+ ", product_id=" + product_id + ", product_num=" + product_num
				+ ", created_at=" + created_at + "]";
	}

	

}
