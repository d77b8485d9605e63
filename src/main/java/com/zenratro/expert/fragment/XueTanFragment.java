/*
 * Shows a two-tab list of voice and video entries inside a host activity, loading pages by HTTP
 * POST and appending them to one adapter-backed list. mCircles is what the adapter displays, while
 * mCirclesvoice and mCirclesvideo keep each tab's loaded rows so a tab switch can refill mCircles
 * without a request. getList picks the endpoint and page counter from type, and its callback sends
 * the body to fillDataList or fillDataVideoList; isRunning, set in onStart and cleared on success
 * or failure, stops a new page request from starting while one is running. onResume clears all
 * lists and counters and reloads page 1 of the current tab, and getFans separately stores badge
 * counts and broadcasts "login_success".
 */
package com.zenratro.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.activity.SearchClassActivity;
import com.zenratro.expert.adapter.XueTanAdapter;
import com.zenratro.expert.data.Badges;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.data.VoiceIndex;
import com.zenratro.expert.main.AppConstant;
import com.zenratro.expert.utils.DSDeviceUtil;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 学堂语音、视频列表页面
 */
public class XueTanFragment extends Fragment implements View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {
    @ViewInject(R.id.mTVVedio)
    private TextView mTVVedio;// 视频
    @ViewInject(R.id.mLVVoice)
    private ListView mLVVoice;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;
    @ViewInject(R.id.mIncludeNull)
    private View mIncludeNull;
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;
    @ViewInject(R.id.mTVVoice)
    private TextView mTVVoice;// 语音
    @ViewInject(R.id.rl_nodataornetwork)
    private View rl_nodataornetwork;// 无数据或无网络
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;
    /**
     * Cached across onCreateView calls so the layout is inflated and injected only once per
     * fragment instance.
     */
    private View mRootView;
    private XueTanAdapter mXueTanAdapter;
    private LayoutInflater inflater;
    /**
     * Same list instance handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<VoiceIndex> mCircles = new ArrayList<VoiceIndex>();
    /**
     * Per-tab caches of every row loaded so far; an empty cache is what makes a tab switch fetch
     * from the server.
     */
    private List<VoiceIndex> mCirclesvoice = new ArrayList<VoiceIndex>();
    private List<VoiceIndex> mCirclesvideo = new ArrayList<VoiceIndex>();
    private DsHttpUtils http;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    private ImageView mTVRight;
    private View mInclude;
    /**
     * The tab constants double as indicator positions: typeChangeAnim multiplies them by width, so
     * voice sits at offset 0 and video at one half-screen.
     */
    public final static int RADIO_S = 0;
    public final static int RADIO_G = 1;
    /**
     * Half the screen width, i.e. the horizontal distance the indicator line moves between the two
     * tabs.
     */
    private int width;
    @ViewInject(R.id.v_line)
    private View v_line;
    /**
     * Count of the first list in each tab's page 1, restored into the adapter through setSize when
     * switching back to a cached tab.
     */
    private int sizeMeeting, sizeVoice;// 第一页数据的条数
    private boolean isRunning = false;// 正在加载数据中
    private int type = RADIO_S;// 0为语音，1为视频

    /**
     * Each counter holds the last page requested for its tab; it is incremented before sending and
     * decremented again on failure, on a discarded stale response or when nothing was loaded.
     */
    private int currentPagevideo = 0;// 视频
    private int currentPage = 0;// 语音
    /**
     * Set from JsonUtils.hasNext on each response and checked before any further page is requested
     * for that tab.
     */
    private boolean nextpagevideo, nextpage;// 下一页

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTVRight:
                startActivity(new Intent(getActivity(), SearchClassActivity.class));
                break;
            // Retry area: reloads only when the network is available and no request is running,
            // otherwise shows a toast.
            case R.id.rl_nodataornetwork:
                if (DSDeviceUtil.isNetworkAvailable(getActivity())) {
                    if (!isRunning) {
                        getList();
                    }
                } else {
                    Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mTVVoice:
                // The animation must run before type is reassigned, because the old type is the
                // start position.
                typeChangeAnim(type, RADIO_S);
                mXueTanAdapter.setVoice(true);
                type = RADIO_S;
                mTVVoice.setTextColor(getActivity().getResources().getColor(R.color.main));
                mTVVedio.setTextColor(getActivity().getResources().getColor(R.color.ds696969));

                // The visible list is emptied first so the old tab's rows never show under the new
                // tab, even while a fetch is pending.
                mCircles.clear();
                mXueTanAdapter.notifyDataSetChanged();
                // If a request for the other tab is still running, this getList does nothing; the
                // stale-response branch in onSuccess then starts the fetch for this tab.
                if (mCirclesvoice.size() == 0) {
                    getList();
                } else {
                    // Cached rows exist, so the empty/loading overlay is hidden and the rows are
                    // shown with no request.
                    mIncludeNull.setVisibility(View.GONE);
                    mCircles.addAll(mCirclesvoice);
                    mXueTanAdapter.setSize(sizeVoice);
                    mXueTanAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.mTVVedio:
                typeChangeAnim(type, RADIO_G);
                mXueTanAdapter.setVoice(false);
                type = RADIO_G;
                mTVVedio.setTextColor(getActivity().getResources().getColor(R.color.main));
                mTVVoice.setTextColor(getActivity().getResources().getColor(R.color.ds696969));

                mCircles.clear();
                mXueTanAdapter.notifyDataSetChanged();
                if (mCirclesvideo.size() == 0) {
                    getList();
                } else {
                    mIncludeNull.setVisibility(View.GONE);
                    mCircles.addAll(mCirclesvideo);
                    mXueTanAdapter.setSize(sizeMeeting);
                    mXueTanAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 避免当View已经加载一次之后，再执行setContentView的问题（注：这个是必须的，因为Fragment本身只有一个view，
        // 第二次进来如果不判断的话，view就会被添加多次，进而会报错
        if (mRootView == null) {
            this.inflater = inflater;
            mRootView = inflater.inflate(R.layout.xuetanlist, container, false);
            ViewUtils.inject(this, mRootView);
            initData();
        }
        // Runs on every view creation, including returns with the cached view, so badge counts are
        // refreshed each time.
        getFans();
        ((TextView) getActivity().findViewById(R.id.mTVtitle)).setText("成长学堂");
        // The title and search button belong to the host activity; the button is hidden but still
        // gets this fragment as its click listener.
        mTVRight = (ImageView) getActivity().findViewById(R.id.mTVRight);
        mTVRight.setImageResource(R.drawable.action_fangdajing);
        mTVRight.setVisibility(View.GONE);
        mTVRight.setOnClickListener(this);
        mInclude = getActivity().findViewById(R.id.mInclude);
        mInclude.setVisibility(View.VISIBLE);
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Called on every onCreateView; setting the same listeners again just replaces the
        // previous ones.
        registListener();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Animating from type to type places the indicator under the current tab without visible
        // movement, since fillAfter keeps the end position.
        typeChangeAnim(type, type);
        // Every resume discards both tabs' data and counters, so the current tab reloads from page
        // 1 and the other tab reloads when next selected.
        mCircles.clear();
        mCirclesvideo.clear();
        mCirclesvoice.clear();
        mXueTanAdapter.notifyDataSetChanged();
        sizeVoice = 0;
        sizeMeeting = 0;
        currentPage = 0;
        currentPagevideo = 0;
        getList();
    }

    private void initData() {
        mTextViewWord.setText("");
        mDsShareUtils = new DsShareUtils(getActivity());
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
        http = new DsHttpUtils(getActivity());
        // For example, a 1080-pixel-wide screen gives width 540, so the video indicator is drawn
        // 540 pixels from the left.
        width = DSDeviceUtil.getScreenWidth(getActivity()) / 2;
        // The indicator line is half the screen wide and 4 pixels high, covering exactly one tab.
        v_line.setLayoutParams(new LinearLayout.LayoutParams(
                DSDeviceUtil.getScreenWidth(getActivity()) / 2, 4));
        mXueTanAdapter = new XueTanAdapter(getActivity(), mCircles);
        // Starts in voice mode to match the initial type of RADIO_S.
        mXueTanAdapter.setVoice(true);
        mLVVoice.setAdapter(mXueTanAdapter);
    }

    private void registListener() {
        mTVVoice.setOnClickListener(this);
        mTVVedio.setOnClickListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Pull-down refresh is disabled; new data arrives only through footer loading, scroll-idle
        // loading or onResume.
        mPullRefreshView.setPullRefreshEnable(false);
        rl_nodataornetwork.setOnClickListener(this);
        mLVVoice.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // The view is not scrolling.
                        // Whenever scrolling stops, the next page of the current tab is fetched if
                        // nothing is loading and the server reported more pages; the only position
                        // check skips the case where the last visible index equals mCircles.size()
                        // - 4 (16 with 20 rows).
                        if (mLVVoice.getLastVisiblePosition() != (mCircles
                                .size() - 4)) {
                            if (!isRunning) {
                                if (type == RADIO_S) {
                                    if (nextpage) {
                                        getList();
                                    }
                                } else {
                                    if (nextpagevideo) {
                                        getList();
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // While a request is running, the footer is closed at once with the same finished message
        // instead of starting another load.
        if (!isRunning) {
            if (type == RADIO_S) {
                if (nextpage) {
                    getList();
                } else {
                    mPullRefreshView.onFooterLoadFinish();
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (nextpagevideo) {
                    getList();
                } else {
                    mPullRefreshView.onFooterLoadFinish();
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            mPullRefreshView.onFooterLoadFinish();
            Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取列表的数据，语音和视频
     */
    protected void getList() {
        if (!isRunning) {
            RequestParams params = new RequestParams();
            String url;
            // Captures the tab at request time so the callback can tell whether the user switched
            // tabs while the request was in flight.
            final int reqType = type;
            if (type == RADIO_S) {
                // The counter advances before sending, so the first call after onResume sends
                // page=1 for the active tab.
                currentPage++;
                url = "https://api.parenting.example/" + AppConstant.VOICEEXPERTINDEX;
                params.addBodyParameter("page", "" + currentPage);
            } else {
                currentPagevideo++;
                url = "https://api.parenting.example/" + AppConstant.MEETINGINDEX;
                params.addBodyParameter("page", "" + currentPagevideo);
            }
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    LogUtils.e("onLoading---");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.e("onSuccess---" + responseInfo.result);
                    mIncludeNull.setVisibility(View.GONE);
                    isRunning = false;
                    // Stale response for a tab that is no longer shown: its counter is rolled back
                    // so that page is requested again later, the body is dropped, and the active
                    // tab is fetched if its cache is empty.
                    if (reqType != type) {
                        if (reqType == RADIO_S) {
                            currentPage--;
                        } else {
                            currentPagevideo--;
                        }
                        mPullRefreshView.onFooterLoadFinish();
                        if ((type == RADIO_S ? mCirclesvoice : mCirclesvideo).size() == 0) {
                            getList();
                        }
                        return;
                    }
                    // Dispatch uses the current type, which equals reqType at this point.
                    if (type == RADIO_S) {
                        fillDataList(responseInfo.result);
                    } else {
                        fillDataVideoList(responseInfo.result);
                    }
                }

                @Override
                public void onStart() {
                    LogUtils.e("onStart---");
                    // Only the first page of a tab shows the full-screen loading overlay; later
                    // pages rely on the footer indicator.
                    if (type == RADIO_S) {
                        if (currentPage == 1) {
                            mIncludeNull.setVisibility(View.VISIBLE);
                            mTextViewWord.setText("");
                            rl_nodataornetwork.setVisibility(View.GONE);
                            mDSloadview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (currentPagevideo == 1) {
                            mIncludeNull.setVisibility(View.VISIBLE);
                            mTextViewWord.setText("");
                            rl_nodataornetwork.setVisibility(View.GONE);
                            mDSloadview.setVisibility(View.VISIBLE);
                        }
                    }
                    // The busy flag is set when the library reports the request started, not when
                    // send is called.
                    isRunning = true;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.e("onFailure-----msg--" + msg);
                    // Shows the network error text with the retry area, and rolls back the counter
                    // of the tab that made the request so the same page is asked for again.
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("请检查网络连接");
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    isRunning = false;
                    mPullRefreshView.onFooterLoadFinish();
                    if (reqType == RADIO_S) {
                        currentPage--;
                    } else {
                        currentPagevideo--;
                    }
                }
            });
        }
    }

    private void fillDataVideoList(String json) {
        List<String> list = new ArrayList<String>();
        List<String> listso = new ArrayList<String>();
        // Path into the JSON, the "data" object, where both list keys are looked up.
        list.add("data");
        try {
            JSONObject js = new JSONObject(json);
            js.optString("msg");
            String res = js.optString("res");
            // hasNext is read before the result check, so nextpagevideo is updated even when res
            // is not "success".
            nextpagevideo = JsonUtils.hasNext(json);
            // Only a body whose "res" field is "success" is parsed; any other body leaves the
            // lists unchanged.
            if (res.equals("success")) {
                ArrayList<VoiceIndex> professorItems = JsonUtils.getBeanList(
                        json, list, "meeting_list", VoiceIndex.class);
                // "meeting_list" is used only on page 1, and its count becomes both sizeMeeting
                // and the adapter's size value; later pages contribute only "meeting_list2".
                if (currentPagevideo == 1) {
                    if (professorItems.size() != 0) {
                        for (VoiceIndex ev : professorItems) {
                            mCircles.add(ev);
                            mCirclesvideo.add(ev);
                        }
                    }
                    sizeMeeting = professorItems.size();
                    mXueTanAdapter.setSize(professorItems.size());
                }
                // "meeting_list2" is appended on every page, to both the visible list and the
                // video cache.
                professorItems = JsonUtils.getBeanList(json, list,
                        "meeting_list2", VoiceIndex.class);
                for (VoiceIndex ev : professorItems) {
                    mCircles.add(ev);
                    mCirclesvideo.add(ev);
                }
                // An empty visible list means nothing has loaded for this tab, so the counter is
                // rolled back and the empty-state overlay with its message is shown.
                if (mCircles.size() == 0) {
                    currentPagevideo--;
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("您还没有录制百家谈！");
                    iv_nodata.setBackgroundResource(R.drawable.nodate_new);
                }
                // The finished toast appears only after page 1, so a single-page result produces
                // no toast.
                if (!nextpagevideo && currentPagevideo != 1) {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                            .show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            mPullRefreshView.onFooterLoadFinish();
        }
        // Runs whether or not parsing failed, so the footer never stays in its loading state.
        mXueTanAdapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    private void fillDataList(String json) {
        List<String> list = new ArrayList<String>();
        List<String> listso = new ArrayList<String>();
        list.add("data");
        // Unlike the video path, nextpage is set before parsing and there is no check of the "res"
        // field.
        nextpage = JsonUtils.hasNext(json);
        try {
            ArrayList<VoiceIndex> professorItems = JsonUtils.getBeanList(json,
                    list, "voice_list1", VoiceIndex.class);
            if (currentPage == 1) {
                if (professorItems.size() != 0) {
                    for (VoiceIndex ev : professorItems) {
                        mCircles.add(ev);
                        mCirclesvoice.add(ev);
                    }
                }
                sizeVoice = professorItems.size();
                mXueTanAdapter.setSize(professorItems.size());
            }
            professorItems = JsonUtils.getBeanList(json, list, "voice_list2",
                    VoiceIndex.class);
            for (VoiceIndex ev : professorItems) {
                mCircles.add(ev);
                mCirclesvoice.add(ev);
            }
            // No voice rows at all: roll back the page so a retry asks for the same page, and show
            // the empty-state overlay.
            if (mCircles.size() == 0) {
                currentPage--;
                mDSloadview.setVisibility(View.GONE);
                rl_nodataornetwork.setVisibility(View.VISIBLE);
                mIncludeNull.setVisibility(View.VISIBLE);
                mTextViewWord.setText("暂时没有讲座！");
                iv_nodata.setBackgroundResource(R.drawable.nodate_new);

            }
            if (!nextpage && currentPage != 1) {
                Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // A parse error is only logged; the notify and footer close below still run.
            e.printStackTrace();
        }

        mXueTanAdapter.notifyDataSetChanged();
        mPullRefreshView.onFooterLoadFinish();
    }

    private void getFans() {
        // User info is read again from shared storage each time, so no request is sent when none
        // is stored.
        mUserInfo = mDsShareUtils.getEntryForShare("Userinfo",
                UserInfo.class);
        if (mUserInfo != null) {
            // POST with no body parameters to the user's fansnum endpoint; only the success path
            // does anything beyond logging.
            http.send(HttpRequest.HttpMethod.POST, "https://api.parenting.example/user/"
                    + mUserInfo.user_id + "/fansnum",
                    new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            LogUtils.e("onLoading---");
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            LogUtils.e("onSuccess---fans"
                                    + responseInfo.result);
                            setNewSms(responseInfo.result);
                        }

                        @Override
                        public void onStart() {
                            LogUtils.e("onStart---");
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.e("onFailure-----msg--" + msg);
                        }
                    });
        }
    }

    private void setNewSms(String json) {
        // Reads the stored "download" entry so the badge counts can be merged into it and written
        // back under the same key.
        VersionDownLoad mVersion = mDsShareUtils.getEntryForShare("download",
                VersionDownLoad.class);
        try {
            List<String> listso1 = new ArrayList<String>();
            listso1.add("data");
            listso1.add("badges");
            // Reads the "badges" object under "data"; the empty key is what JsonUtils.getBean
            // receives for that path.
            Badges mBadges = JsonUtils.getBean(json, listso1, "", Badges.class);
            // If no "download" entry is stored, mVersion is null and this line throws a
            // NullPointerException, which the catch below logs, skipping the save and the
            // broadcast.
            mVersion.dialog_badge = mBadges.dialog_badge;
            mVersion.sns_badge = mBadges.sns_badge;
            mVersion.consult2_badge = mBadges.consult2_badge;
            mVersion.message_badge = mBadges.message_badge;
            mVersion.consult_badge = mBadges.consult_badge;
            mDsShareUtils.setShareForEntry("download", mVersion);
            // Sent only after the updated counts are saved, so receivers of "login_success" can
            // read the new values from storage.
            Intent mIntent = new Intent("login_success");
            getActivity().sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 移动标签下方的指示线
     *
     * @param checkedId 点击之前的区域
     * @param newType   点击之后的区域
     */
    private void typeChangeAnim(int checkedId, int newType) {
        // Moves from width * checkedId to width * newType; with width 540, switching voice to
        // video slides from 0 to 540 over 300 ms, and fillAfter keeps the line at 540.
        TranslateAnimation animation = new TranslateAnimation(width * checkedId, width * newType, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        v_line.startAnimation(animation);
    }
}
