/*
 * Serializable value holder for one selectable item: a selected flag, two int ids for its selected
 * and normal states, a name, an id and an optional num string. toString prints every field, num
 * included.
 */
package com.zenratro.expert.main;

import java.io.Serializable;

public class Leaf implements Serializable {

	public boolean isSelect;
	public int id_normal;
	public int id_select;
	public String name;
	public int id;
	public String num;

	public Leaf(boolean isSelect, int id_select, int id_normal, String name, int id, String num) {
		super();
		this.id = id;
		this.isSelect = isSelect;
		this.id_normal = id_normal;
		this.id_select = id_select;
		this.name = name;
		this.num = num;
	}

	/**
	 * Leaves num unset, so it stays null and toString prints "num=null".
	 */
	public Leaf(boolean isSelect, int id_select, int id_normal, String name, int id ) {
		super();
		this.id = id;
		this.isSelect = isSelect;
		this.id_normal = id_normal;
		this.id_select = id_select;
		this.name = name;
	}


	@Override
	public String toString() {
		return "Leaf [isSelect=" + isSelect + ", id_normal=" + id_normal
				+ ", id_select=" + id_select + ", name=" + name + ", id="
				+ id + ", num=" + num + "]";
	}
	
	public Leaf() {
	}

}
