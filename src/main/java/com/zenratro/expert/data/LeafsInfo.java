/*
 * Serializable holder for one leaf entry. It adds num, out_trade_no and localpath to the fields
 * HttpLeaf also has.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 树叶已下载列表 */
public class LeafsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String image;
	public String num;
	public String leaf_id;
	public String price;
	public String info;
	public String out_trade_no;
	public String localpath;
	public String timestamp;
}
