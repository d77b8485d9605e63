/*
 * Serializable holder of a username and password pair, both Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 环信账号实体类 */
public class HxUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String username; // 账号
	public String password; // 密码

	@Override
	public String toString() {
		// Prints password before username, the reverse of declaration order.
		return "HxUser [password=" + password + ", username=" + username + "]";
	}

}
