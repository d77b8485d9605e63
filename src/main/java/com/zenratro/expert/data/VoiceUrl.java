/*
 * Holds five public strings: server, point, port, pwd and name; port is text, not a number.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈说url实体
 */

public class VoiceUrl implements Serializable {
	private static final long serialVersionUID = 1L;
    public String server;
    public String point;
    public String port;
    public String pwd;
    public String name;
}
