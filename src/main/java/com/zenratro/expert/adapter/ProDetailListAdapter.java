/*
 * Builds a professor detail list in which each entry of list is an Integer type code: 1 for the
 * introduction row, 2 for a lecture, 3 for an article, 4 for a book. The rows map onto three
 * separate lists supplied through setters, with the intro at position 0, lectures at 1..L,
 * articles at L+1..L+A and books after those. For example, with L=2, A=1 and B=2, positions 1-2
 * are lectures, 3 is the article and 4-5 are books, and the book at position 5 reads mBooks index
 * 5-1-2-1=1. Each section shows its header on its first row and a divider on its last. The lists
 * must be set before rows of types 2-4 are bound, because getView reads their sizes.
 */
package com.zenratro.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.HtmlShareActivity;
import com.zenratro.expert.data.Articles;
import com.zenratro.expert.data.Books;
import com.zenratro.expert.data.Lectures;
import com.zenratro.expert.data.ProfresorEntity;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProDetailListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<?> list;
	private SpannableString word;
	private Context mContext;
	/**
	 * Set on the first bind of the intro row so that the line-count message is posted only once
	 * per adapter.
	 */
	private boolean isLong=false;
	private ProfresorEntity mProfessor;
	private ArrayList<Lectures> mLectures;
	private ArrayList<Books> mBooks;
	private ArrayList<Articles> mArticles;
	/**
	 * Created at field initialisation, so it uses the looper of the thread that builds the
	 * adapter. It receives the intro row's ViewHolder and reads the line count once the message is
	 * dispatched, which is after getView has returned.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ViewHolder viewHolder = (ViewHolder) msg.obj;
			int linecount = viewHolder.mTextViewProContent.getLineCount();
			return false;
		}
	});
	/**
	 * One expand/collapse flag for the whole adapter, not one per row; the read-all listener flips
	 * it.
	 */
	private boolean isAll=false;
	public ProDetailListAdapter(Context context, ArrayList<?> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list; // 数据
		mContext = context;
	}
	
	public ArrayList<Lectures> getmLectures() {
		return mLectures;
	}

	public void setmLectures(ArrayList<Lectures> mLectures) {
		this.mLectures = mLectures;
	}
	public ArrayList<Books> getmBooks() {
		return mBooks;
	}

	public void setmBooks(ArrayList<Books> mBooks) {
		this.mBooks = mBooks;
	}

	public ArrayList<Articles> getmArticles() {
		return mArticles;
	}

	public void setmArticles(ArrayList<Articles> mArticles) {
		this.mArticles = mArticles;
	}

	@Override
	public int getCount() {
		return list.size(); // 条目总数
	}

	@Override
	public Object getItem(int position) {

		return list.get(position); // 根据指定位置获取对象
	}

	@Override
	public long getItemId(int position) {
		return position; // 获取data数组中指定元素的id
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profressor_persom, null); //创建条目布局
			viewHolder = new ViewHolder();
			viewHolder.mImageViewContentImg = (ImageView) convertView.findViewById(R.id.mImageViewContentImg);
			viewHolder.mRelativeLayoutmore = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayoutmore);
			viewHolder.mRelativeLayoutcontent = (RelativeLayout) convertView.findViewById(R.id.mRelativeLayoutcontent);
			viewHolder.mTextViewaMore = (TextView) convertView.findViewById(R.id.mTextViewaMore);
			viewHolder.mTextViewProContent = (TextView) convertView.findViewById(R.id.mTextViewProContent);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.mTextViewTitle);
			viewHolder.mTextViewContent = (TextView) convertView.findViewById(R.id.mTextViewContent);
			viewHolder.mTextViewReadAll = (TextView) convertView.findViewById(R.id.mTextViewReadAll);
			viewHolder.mViewDivder = convertView.findViewById(R.id.mViewDivder);
			viewHolder.mViewItem = convertView.findViewById(R.id.mViewItem);
			viewHolder.mViewline = convertView.findViewById(R.id.mViewline);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every entry must be an Integer type code; the cast is unchecked.
		final ArrayList<Integer> mList = (ArrayList<Integer>) list; // 条目布局里控件赋值
		// Type 1 is the introduction: the header shows, the item layout and its inner divider are
		// hidden, and the trimmed introduction fills the content text only when both mProfessor
		// and its introduction are non-null.
		if(mList.get(position) == 1){
			viewHolder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
			viewHolder.mViewDivder.setVisibility(View.VISIBLE);
			viewHolder.mViewItem.setVisibility(View.GONE);
			viewHolder.mTextViewaMore.setText("个人简介");
			if(mProfessor != null && mProfessor.introduction != null){
				// If mProfessor or its introduction is null, the text is left as it was, so a
				// recycled view can keep old content.
				viewHolder.mTextViewProContent.setText(mProfessor.introduction.trim());
			}
			viewHolder.mTextViewProContent.setVisibility(View.VISIBLE);
			viewHolder.mRelativeLayoutcontent.setVisibility(View.GONE);
			viewHolder.mViewline.setVisibility(View.GONE);
			if(!isLong ){
				isLong = true;
				Message m = new Message();
				m.what = 1 ;
				m.obj = viewHolder;
				// A zero delay still defers handling to a later looper turn, when the TextView can
				// report its line count.
				handler.sendMessageDelayed(m, 0);
			}
			
		}else{
			viewHolder.mViewline.setVisibility(View.GONE);
			   // Every non-intro row hides the read-all link.
			   viewHolder.mTextViewReadAll.setVisibility(View.GONE);
			   if(mList.get(position) == 2){
				   // Lectures start at position 1, so the last one sits at position L, where the
				   // section divider replaces the item line.
				   if(position == mLectures.size()){
						viewHolder.mViewDivder.setVisibility(View.VISIBLE);
						viewHolder.mViewItem.setVisibility(View.GONE);
					}else{
						viewHolder.mViewDivder.setVisibility(View.GONE);
						viewHolder.mViewItem.setVisibility(View.VISIBLE);
					}
				   if(position == 1){
					   viewHolder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				   }else{
					   viewHolder.mRelativeLayoutmore.setVisibility(View.GONE);
				   }
				   // The lecture index is position-1 because the intro row takes position 0.
				   String cover = mLectures.get(position-1).cover;
					 if(!StringUtils.isNullOrEmpty(cover)){
						 BitmapHelp.getBitmapUtils(mContext, 2).display(viewHolder.mImageViewContentImg, cover);
					 }else{
						 viewHolder.mImageViewContentImg.setImageResource(R.drawable.vedio_default);
					 }
					viewHolder.mTextViewTitle.setText(mLectures.get(position-1).titile);
					viewHolder.mTextViewContent.setText("时间："+mLectures.get(position-1).lecture_time+"\n地址："+mLectures.get(position-1).location);
					viewHolder.mTextViewaMore.setText("相关讲座");
				   viewHolder.mTextViewProContent.setVisibility(View.GONE);
				   viewHolder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
				   
			   }else if(mList.get(position) == 3){
				   // Articles occupy L+1..L+A: the header goes on the first and the divider on the
				   // last.
				   if(position == mLectures.size()+mArticles.size()){
						viewHolder.mViewDivder.setVisibility(View.VISIBLE);
						viewHolder.mViewItem.setVisibility(View.GONE);
					}else{
						viewHolder.mViewDivder.setVisibility(View.GONE);
						viewHolder.mViewItem.setVisibility(View.VISIBLE);
					}
				   if(position == mLectures.size()+1){
					   viewHolder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				   }else{
					   viewHolder.mRelativeLayoutmore.setVisibility(View.GONE);
				   }
				   // The article index subtracts the intro row and all lecture rows.
				   String cover = mArticles.get(position-1-mLectures.size()).cover;
					 if(!StringUtils.isNullOrEmpty(cover)){
						 BitmapHelp.getBitmapUtils(mContext, 2).display(viewHolder.mImageViewContentImg, cover);
					 }else{
						 viewHolder.mImageViewContentImg.setImageResource(R.drawable.vedio_default);
					 }
				   viewHolder.mTextViewTitle.setText(mArticles.get(position-1-mLectures.size()).titile);
				   viewHolder.mTextViewContent.setText(mArticles.get(position-1-mLectures.size()).introduction);
				   viewHolder.mTextViewaMore.setText("发表的文章");
				   viewHolder.mTextViewProContent.setVisibility(View.GONE);
				   viewHolder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
				   
			   }else if(mList.get(position) == 4){
				   // The book index subtracts the intro row, all lectures and all articles; this
				   // type reads all three lists.
				   String cover = mBooks.get(position-1-mLectures.size()-mArticles.size()).cover;
					 if(!StringUtils.isNullOrEmpty(cover)){
						 BitmapHelp.getBitmapUtils(mContext, 2).display(viewHolder.mImageViewContentImg, cover);
					 }else{
						 viewHolder.mImageViewContentImg.setImageResource(R.drawable.vedio_default);
					 }
				   // The last book is at L+A+B, and the first book, at L+A+1, gets the section
				   // header.
				   if(position == mLectures.size()+mBooks.size()+mArticles.size()){
						viewHolder.mViewDivder.setVisibility(View.VISIBLE);
						viewHolder.mViewItem.setVisibility(View.GONE);
					}else{
						viewHolder.mViewDivder.setVisibility(View.GONE);
						viewHolder.mViewItem.setVisibility(View.VISIBLE);
					}
				   if(position == mLectures.size()+1+mArticles.size()){
					   viewHolder.mRelativeLayoutmore.setVisibility(View.VISIBLE);
				   }else{
					   viewHolder.mRelativeLayoutmore.setVisibility(View.GONE);
				   }
				   viewHolder.mTextViewTitle.setText(mBooks.get(position-1-mLectures.size()-mArticles.size()).title);
				   viewHolder.mTextViewContent.setText(mBooks.get(position-1-mLectures.size()-mArticles.size()).introduction);
				   viewHolder.mTextViewaMore.setText("出版书目");
				   viewHolder.mTextViewProContent.setVisibility(View.GONE);
				   viewHolder.mRelativeLayoutcontent.setVisibility(View.VISIBLE);
			   }
			   
					
			   
			   
		}
		// Rebound on every call so that position and mList refer to this row; position 0 (the
		// intro) does nothing when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(position!=0){
				Intent intent = new Intent();
				intent.setClass(mContext, HtmlShareActivity.class);
					intent.putExtra("mProfessor", mProfessor);
					if(mList.get(position) == 2){
						// The selected item travels under the "url" key as a Serializable, with a
						// section title and a "from" code of "1", "2" or "3" for lecture, article
						// or book.
						intent.putExtra("url", (Serializable) mLectures.get(position-1));
						intent.putExtra("title", "相关讲座");
						intent.putExtra("from", "1");
					}else if(mList.get(position) == 3){
						intent.putExtra("url", (Serializable) mArticles.get(position-1-mLectures.size()));
						intent.putExtra("title", "发表的文章");
						intent.putExtra("from", "2");
					}else if(mList.get(position) == 4){
						intent.putExtra("url", (Serializable) mBooks.get(position-1-mLectures.size()-mArticles.size()));
						intent.putExtra("title", "出版书目");
						intent.putExtra("from", "3");
					}
				mContext.startActivity(intent);
				}
				
			}
		});
		
		// Toggles the intro text between three lines and the full text using the adapter-wide
		// isAll flag, and switches the link label to match.
		viewHolder.mTextViewReadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAll ){
					viewHolder.mTextViewProContent.setLines(3);
					viewHolder.mTextViewReadAll.setText("阅读全文");
					isAll=false;
				}else{
					// Removing the ellipsis and single-line mode lets the text grow to its full
					// height.
					viewHolder.mTextViewProContent.setEllipsize(null);
					  viewHolder.mTextViewProContent.setSingleLine(false);
					viewHolder.mTextViewReadAll.setText("收起");
					isAll=true;
				}
				
			}
		});
		return convertView;
	}
	
	public ProfresorEntity getmProfessor() {
		return mProfessor;
	}

	public void setmProfessor(ProfresorEntity mProfessor) {
		this.mProfessor = mProfessor;
	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	private class ViewHolder{
		TextView mTextViewaMore,mTextViewProContent,mTextViewTitle,mTextViewContent,mTextViewReadAll;
		ImageView mImageViewContentImg;
		RelativeLayout mRelativeLayoutmore,mRelativeLayoutcontent;
		View mViewline;
		View mViewDivder,mViewItem;
	}

}
