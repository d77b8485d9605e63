/*
 * Shows a paged grid of videos related to the video held by the hosting VideoDetailActivity,
 * loaded over HTTP POST. onCreateView builds the grid and starts the page-1 request, and each
 * footer pull asks for the next page. Each response is parsed and appended to one list that the
 * grid adapter shares, and the list's size, checked against 10, decides whether more pages are
 * asked for. isRunning blocks a second request while one is in flight. Item clicks go out through
 * an optional VideoCallback.
 */
package com.zenratro.expert.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.VideoDetailActivity;
import com.zenratro.expert.data.QueryResult;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.Video;
import com.zenratro.expert.utils.BitmapHelp;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class OtherVideoFragment extends Fragment implements
		AbPullToRefreshView.OnFooterLoadListener {
	private View view;
	private GridView gv_videos;
	private AbPullToRefreshView mPullRefreshView;
	private VideoDetailActivity mActivity;
	public Context mContext;
	private int mCurrentPage=1;
	private int pageSize=10;
	private List<Video> dataList;
	private GridViewAdapter mGridViewAdapter;
	private DsShareUtils mDsShareUtils;
	private UserInfo mUserInfo;
	private DsHttpUtils mDsHttpUtils;
	private QueryResult<Video> mResult;
	/**
	 * Width and height of each grid cell in pixels, set in onCreateView and read by every getView
	 * call.
	 */
	private int w;
	private int h;
	private LayoutInflater inflater;
	private boolean isRunning=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.other_video_frag, null);
		// Throws ClassCastException if the host is any other activity, because the video to match
		// is read from VideoDetailActivity.mResult.
		mActivity=(VideoDetailActivity) getActivity();
		mContext=mActivity;
		mDsShareUtils=new DsShareUtils(mActivity);
		initViews();
		initData();
		registerListener();
		// Two columns share the screen width less a 50px margin dimension, at 16:9. For example,
		// with a 1080 px screen and a margin of 50 px, w = (1080 - 50) / 2 = 515 and h = 515 * 9 /
		// 16 = 289 after integer division.
		w = (int) (StringUtils.getScreenWidth(mActivity)- mContext.getResources().getDimension(R.dimen.dd_dimen_50px))/2;;
		h = (w * 9)/ 16;
		return view;
	}

	private void registerListener() {
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(true);
	}

	private void initViews() {
		gv_videos=(GridView) view.findViewById(R.id.gv_videos);
		mPullRefreshView = (AbPullToRefreshView)view.findViewById(R.id.mPullRefreshView);
		dataList=new ArrayList<Video>();
		mGridViewAdapter=new GridViewAdapter(mContext, dataList);
		gv_videos.setAdapter(mGridViewAdapter);
		gv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mVideoCallback!=null){
					// Passes the video at the clicked position, which indexes the same list the
					// adapter shows. Does nothing if no callback was set.
					mVideoCallback.callback(dataList.get(position));
				}
			}
		});
	}

	private void initData() {
		mResult=mActivity.mResult;
		mDsHttpUtils=new DsHttpUtils(mContext);
		mGridViewAdapter.notifyDataSetChanged();
		// The first page is fetched only when the activity already holds a video with a non-empty
		// video_id, because the request needs that id.
		if(mResult!=null&&mResult.getmVideo()!=null&&!StringUtils.isNullOrEmpty(mResult.getmVideo().video_id)){
			mCurrentPage=1;
			dataList.clear();
			getVideoList(1);
		}
	}

	/**
	 * The parameter is the page to request. It shadows the field, so the field is changed only by
	 * onFooterLoad and onFailure.
	 */
	private void getVideoList(int mCurrentPage) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("page", ""+mCurrentPage);
		params.addBodyParameter("pagesize", ""+pageSize);
		params.addBodyParameter("video_id", mResult.getmVideo().video_id);
		// The session token header is added only when user info is stored under the "Userinfo"
		// key.
		mUserInfo = mDsShareUtils.getEntryForShare("Userinfo", UserInfo.class);
		if (mUserInfo != null) {
			params.addHeader("sesstoken", mUserInfo.sesstoken);
		}
		mDsHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/video/hot", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isRunning=false;
				// Rolls the page counter back so the next footer pull asks for the same page
				// again. After a failed first page it drops to 0, and the next pull raises it back
				// to 1.
				OtherVideoFragment.this.mCurrentPage--;
				mPullRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				isRunning=false;
				parseVideoList(arg0.result);
			}
			@Override
			public void onStart() {
				super.onStart();
				isRunning=true;
			}
		});
	}

	private void parseVideoList(String result) {
		// This local list shadows the field. If parsing throws, it stays empty and the response is
		// handled as the end of the data.
		List<Video> dataList=new ArrayList<Video>();
		List<String> keys=new ArrayList<String>();
		keys.add("data");
		try {
			dataList=JsonUtils.getBeanList(result, keys, "hot_videos", Video.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dataList.size()!=0){
			this.dataList.addAll(dataList);
			// A batch whose size is a multiple of 10 is taken as a full page, so load-more stays
			// on. For example, 7 items on page 2 show the end-of-data toast and turn load-more
			// off.
			if(dataList.size()%10==0){
				mPullRefreshView.onFooterLoadFinish();
			}else {
				// On the first page a short batch turns load-more off without showing the end
				// toast.
				if(mCurrentPage!=1){
					Toast.makeText(mContext, "数据加载完毕", 2000).show();
				}
				mPullRefreshView.onFooterLoadFinish();
				mPullRefreshView.setLoadMoreEnable(false);
			}
			mGridViewAdapter.notifyDataSetChanged();
		}else{
			mPullRefreshView.onFooterLoadFinish();
			mPullRefreshView.setLoadMoreEnable(false);
			Toast.makeText(mContext, "数据加载完毕", 2000).show();
		}
		mGridViewAdapter.notifyDataSetChanged();
	}

	private VideoCallback mVideoCallback;
	public interface VideoCallback{
		public void callback(Video mVideo);
	}
	
	public void setVideoCallback(VideoCallback mVideoCallback){
		this.mVideoCallback=mVideoCallback;
	}
	/**
	 * Reads the fragment's own list by reference, so items appended by parseVideoList appear after
	 * notifyDataSetChanged.
	 */
	class GridViewAdapter extends BaseAdapter {

		private List<Video> dataList;
		private Context mContext;

		public GridViewAdapter(Context context, List<Video> dataList) {
			this.mContext = context;
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Video getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ListGridViewHolder holder;
			if (convertView == null) {
				holder = new ListGridViewHolder();
				convertView = inflater.inflate(R.layout.gv_video_item, null);
				holder.gv_id_img = (ImageView) convertView.findViewById(R.id.gv_id_img);
				holder.mTVideoTitle=(TextView) convertView.findViewById(R.id.mTVideoTitle);
				convertView.setTag(holder);
			} else {
				holder = (ListGridViewHolder) convertView.getTag();
			}
			// Every row, new or recycled, is sized to w×h.
			convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
			Video mVideo=dataList.get(position);
            BitmapHelp.getBitmapUtils(mContext,8).display(holder.gv_id_img, mVideo.cover);
            if(!StringUtils.isNullOrEmpty(mVideo.title)){
				holder.mTVideoTitle.setText(mVideo.title);
			}else{
				// Clears the title so a recycled row doesn't show the previous video's title.
				holder.mTVideoTitle.setText("");
			}
			return convertView;

		}

	}

	class ListGridViewHolder {
		private ImageView gv_id_img;
		private TextView mTVideoTitle;
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// While a request is in flight, footer pulls are ignored.
		if(!isRunning){
			// An empty list passes the multiple-of-10 check, so a pull after a failed or skipped
			// first page still sends a request.
			if(dataList.size()%10==0&&mResult!=null&&mResult.getmVideo()!=null){
				mCurrentPage++;
				getVideoList(mCurrentPage);
			}else {
				mPullRefreshView.onFooterLoadFinish();
				Toast.makeText(mContext, "数据加载完毕", 2000).show();
			}
		}
	}

}
