/*
 * Three-String serializable holder with no declared serialVersionUID.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 自定义分类 */
public class ProfessorItem implements Serializable{
	public String category_id;
	public String category_name;
	public String e_list;
}
