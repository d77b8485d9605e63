/*
 * Maps one row of the history table through xUtils @Table and @Column annotations, with each
 * public field stored in the column of the same name. All values are Strings, including the flag
 * fields.
 */
package com.zenratro.expert.data;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 播主版-直播信息(将要直播. 正在直播)
 * 
 * 
 */
@Table(name = "history")
public class SourceExpert extends EntityBase implements Serializable {

	/** 图片路径*/
	@Column(column = "mImagepath")
	public String mImagepath;
	/** 判断是否上传失败 */
	@Column(column = "uploadfail")
	public String uploadfail;
	/** 判断用户是扫描上传还是选择传递*/
	@Column(column = "type")
	public String type;
	/** 是否是跳过或重新上传*/
	@Column(column = "tp")
	public String tp;
	/** 属于哪个视频的*/
	@Column(column = "videoid")
	public String videoid;
	/** 属于哪个用户的*/
	@Column(column = "uid")
	public String uid;
	@Column(column = "url")
	public String url;
	/** 如果url上传过了，下次存在信息，需要查询*/
	@Column(column = "isSelect")
	public String isSelect;
	/** 「保留字段」 -- 弃用*/
	@Column(column = "again")
	public String again;

	public SourceExpert() {
	}

	/**
	 * Fills only the image path, upload state, type, tp and videoid. uid, url, isSelect and again
	 * stay null until set separately.
	 */
	public SourceExpert(String mImagepath, String uploadfail, String type, String tp, String videoid) {
		this.mImagepath = mImagepath;
		this.uploadfail = uploadfail;
		this.type = type;
		this.tp = tp;
		this.videoid = videoid;
	}

	@Override
	public String toString() {
		// Omits isSelect and again.
		return "SourceExpert [tp=" + tp + ", uid=" + uid + ", url=" + url
				  + ", mImagepath=" + mImagepath + ", uploadfail=" + uploadfail + ", type=" + type + ", videoid="
			+ videoid+ "]";
	}

}
