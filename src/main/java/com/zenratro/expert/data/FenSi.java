/*
 * Serializable holder for one follower entry. babies keeps a raw string while mBabies holds a
 * typed list, and nothing here derives one from the other.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播主版 -我的粉丝里面的数据
 * 
 *
 */
public class FenSi implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String gender;
	public String is_focused;
	public String is_expert;
	public String role;
	public String avatar;
	public String is_pro;
	public String location;
	public String babies;
	/**
	 * Stays null until some caller assigns it. toString prints it through ArrayList's own
	 * formatting.
	 */
	public ArrayList<Baby> mBabies;


	@Override
	public String toString() {
		return "FenSi [user_id=" + user_id + ", name=" + name + ", gender="
				+ gender + ", is_focused=" + is_focused + ", is_expert="
				+ is_expert + ", role=" + role + ", avatar=" + avatar
				+ ", is_pro=" + is_pro + ", location=" + location
				+ ", babies=" + babies + ", mBabies=" + mBabies + "]";
	}

	
}
