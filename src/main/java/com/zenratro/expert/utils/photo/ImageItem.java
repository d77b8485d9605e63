/*
 * Plain data holder for one album picture and its selection flag.
 */
package com.zenratro.expert.utils.photo;

/** 相册中的一张图片 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
