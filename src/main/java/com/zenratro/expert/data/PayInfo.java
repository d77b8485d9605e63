/*
 * Serializable holder for a payment result's fields. Every value, including total_fee and
 * timestamp, is a String, so amounts must be parsed before use.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 支付成功的信息
 * 
 *
 */
public class PayInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	

	public String return_code;
	public String return_msg;
	public String appid;
    public String mch_id;
    public String nonce_str;
    public String prepay_id;
    public String trade_type;
    public String result_code;
    public String total_fee;
    public String timestamp;
    public String out_trade_no;

}
