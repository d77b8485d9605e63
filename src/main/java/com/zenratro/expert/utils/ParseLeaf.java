/*
 * Finds one leaf record in the leaf list JSON cached under "leafs.leafs" by following data.detail
 * and matching leaf_id.
 */
package com.zenratro.expert.utils;

import com.zenratro.expert.data.LeafsInfo;

import java.util.ArrayList;
import java.util.List;

public class ParseLeaf {

	/**
	 * 从启动时保存的树叶列表("leafs")中找出 leaf_id 为 productId 的树叶, 没有时返回 null
	 */
	public static LeafsInfo getLeaf(DsShareUtils mDsShareUtils, String productId) {
		List<String> list = new ArrayList<String>();
		list.add("data");
		// Any failure, including no cached JSON or a missing data.detail, is caught, so the method
		// falls through to null.
		try {
			for (LeafsInfo leaf : JsonUtils.getBeanList(mDsShareUtils.getStringForShare("leafs", "leafs"),
					list, "detail", LeafsInfo.class)) {
				if (leaf.leaf_id.equals(productId)) {
					return leaf;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
