/*
 * Serializable holder for one income entry. Every field is a String, so the counts and revenues
 * for live, replay, gift and course must be parsed by the reader before any arithmetic.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 播主版 - 我的收入里面的数据
 * 
 *
 */
public class ExpertIncome implements Serializable{
	/**
	 * Fixed explicitly, so adding fields does not by itself stop older serialized instances from
	 * being read. Changing this value does.
	 */
	private static final long serialVersionUID = 1L;
	public String title;
	public String image;
	public String stime;
	public String vid;
	public String price;
	public String price2;
	public String live_count;
	public String live_revenues;
	public String replay_count;
	public String replay_revenues;
	public String gift_count;
	public String gift_revenues;
	public String course_revenues;
	
	@Override
	public String toString() {
		return "ExpertIncome [title=" + title + ", image=" + image + ", stime="
				+ stime + ", vid=" + vid + ", price=" + price + ", price2="
				+ price2 + ", live_count=" + live_count + ", live_revenues="
				+ live_revenues + ", replay_count=" + replay_count
				+ ", replay_revenues=" + replay_revenues + ", gift_count="
				+ gift_count + ", gift_revenues=" + gift_revenues
				+ ", course_revenues=" + course_revenues + "]";
	}
	
}
