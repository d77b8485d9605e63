/*
 * Generic serializable envelope. It has a public result string plus private slots for a typed
 * list, a Card list, a Circle, a CardDetail, a Video, a CardComment, a share link and a focus
 * flag, each reached only through its own getter and setter.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

public class QueryResult<T> implements Serializable {


	private static final long serialVersionUID = 1L;

	public String result;
	private Circle mCircle;
	private CardDetail mCardDetail;
	private String share_link;
	/**
	 * As a primitive it reads false until set, while the other fields read null.
	 */
	private boolean is_focus;
	/**
	 * T fixes the element type of list only; topCards is a Card list whatever T is.
	 */
	private List<T> list;
	private List<Card> topCards;
	private Video mVideo;
	private CardComment mCardComment;
	
	public CardComment getmCardComment() {
		return mCardComment;
	}
	public void setmCardComment(CardComment mCardComment) {
		this.mCardComment = mCardComment;
	}
	
	
	public Video getmVideo() {
		return mVideo;
	}
	public void setmVideo(Video mVideo) {
		this.mVideo = mVideo;
	}
	public List<Card> getTopCards() {
		return topCards;
	}
	public void setTopCards(List<Card> topCards) {
		this.topCards = topCards;
	}
	public CardDetail getmCardDetail() {
		return mCardDetail;
	}
	public String getShare_link() {
		return share_link;
	}
	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
	public boolean isIs_focus() {
		return is_focus;
	}
	public void setIs_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}
	public void setmCardDetail(CardDetail mCardDetail) {
		this.mCardDetail = mCardDetail;
	}
	
	
	public Circle getmCircle() {
		return mCircle;
	}
	public void setmCircle(Circle mCircle) {
		this.mCircle = mCircle;
	}
	public List<T> getList() {
		return list;
	}
	public void setList(List<T> list) {
		this.list = list;
	}

}
