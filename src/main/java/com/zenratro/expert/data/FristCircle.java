/*
 * Serializable container pairing a Slide list and a Circle list with a String flag.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子
 * 
 *
 */
public class FristCircle implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<Slide> mSlides;
	public List<Circle> mCricles;
	public String is_recommented;

	public List<Circle> getmCricles() {
		return mCricles;
	}

	public void setmCricles(List<Circle> mCricles) {
		this.mCricles = mCricles;
	}

	public List<Slide> getmSlides() {
		return mSlides;
	}

	/**
	 * Takes an ArrayList because the field is declared as one, while setmCricles accepts any List.
	 */
	public void setmSlides(ArrayList<Slide> mSlides) {
		this.mSlides = mSlides;
	}

}
