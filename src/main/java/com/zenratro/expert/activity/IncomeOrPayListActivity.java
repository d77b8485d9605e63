/*
 * Shows a paged list of either payments (type 1) or income (type 2), chosen by an intent extra.
 * Each page is loaded with one POST request and appended to a single list that the adapter shares.
 * initData sets the title, list and adapter by type and requests the first page, and
 * registerListener enables footer load-more only. getList guards with isRunning and advances
 * currentPage. Its callback either passes the JSON to fillDataList or shows the reconnect view and
 * steps the page back.
 */
package com.zenratro.expert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.expert.R;
import com.zenratro.expert.adapter.IncomeAdapter;
import com.zenratro.expert.data.ExpertIncome;
import com.zenratro.expert.data.Payments;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.DsHttpUtils;
import com.zenratro.expert.utils.DsShareUtils;
import com.zenratro.expert.utils.JsonUtils;
import com.zenratro.expert.utils.StringUtils;
import com.zenratro.expert.view.listview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 收入或支付列表
 */
@ContentView(R.layout.income_list)
public class IncomeOrPayListActivity extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener {

    private Intent intent;
    private IncomeAdapter mAllProAdapter;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mPullRefreshView;
    @ViewInject(R.id.mListViewAllPro)
    private ListView mListViewAllPro;
    private DsShareUtils mDsShareUtils;
    private UserInfo mUserInfo;
    /**
     * Holds every row loaded so far across pages. The adapter is built on this same list, so
     * fillDataList only appends to it and calls notifyDataSetChanged. Elements are Payments for
     * type 1 and ExpertIncome for type 2.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList mProfresorEntitys;
    @ViewInject(R.id.mTVtitle)
    private TextView mTVtitle;
    @ViewInject(R.id.mDSloadview)
    private View mDSloadview;// 数据加载动画
    @ViewInject(R.id.mTextViewWord)
    private TextView mTextViewWord;// 数据加载提示
    @ViewInject(R.id.mIncludeNull)
    private RelativeLayout mIncludeNull;// 数据加载提示
    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;// 图片
    @ViewInject(R.id.mRlToCircle)
    private TextView mRlToCircle;// 总额
    @ViewInject(R.id.mIVBack)
    private ImageView mIVBack;
    @ViewInject(R.id.rl_nodataornetwork)
    private RelativeLayout rl_nodataornetwork;// 重连
    /**
     * Read from the "type" intent extra, defaulting to 0. It selects the title, adapter mode, URL,
     * JSON keys and total label: 1 for payments, 2 for income.
     */
    private int type;
    private DsHttpUtils http;
    /**
     * Set from each response by JsonUtils.hasNext. onFooterLoad requests another page only while
     * it is true.
     */
    private boolean nextpage;

    /**
     * Busy flag that keeps a second request from starting while one is in flight.
     */
    private boolean isRunning = false;

    /**
     * Last page requested. It starts at 0, so the first getList sends page 1.
     */
    private int currentPage = 0;

    private String total_revenues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initData();
        registerListener();
    }

    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        mDsShareUtils = new DsShareUtils(this);
        // The stored user info supplies the sesstoken header. When none is stored, requests are
        // sent without it.
        mUserInfo = mDsShareUtils.getEntryForShare(
                "Userinfo", UserInfo.class);
        TextView mTitle = (TextView) findViewById(R.id.mTVtitle);
        if (type == 1) {// 支付
            mTitle.setText("支付详情");
            mProfresorEntitys = new ArrayList<Payments>();
            mAllProAdapter = new IncomeAdapter(this, mProfresorEntitys, 1);
        } else if (type == 2) {// 收入
            mProfresorEntitys = new ArrayList<ExpertIncome>();
            mTitle.setText("收入详情");
            mAllProAdapter = new IncomeAdapter(this, mProfresorEntitys, 2);
        }
        http = new DsHttpUtils(this);
        mListViewAllPro.setAdapter(mAllProAdapter);
        // Requests the first page right away. Later pages come only from the footer load or the
        // reconnect view.
        getList();

    }

    private void registerListener() {
        mPullRefreshView.setOnFooterLoadListener(this);
        // Pull-down refresh is off, so the list is never reloaded from page 1. Only the footer
        // pull loads more.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setLoadMoreEnable(true);
    }

    @OnClick({R.id.mIVBack, R.id.rl_nodataornetwork})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.mIVBack: // 返回
                finish();
                break;
            case R.id.rl_nodataornetwork:// 网络重连
                // Retry after a failure. onFailure already stepped currentPage back, so this asks
                // for the same page again.
                if (!isRunning) {
                    getList();
                }
                break;
        }

    }

    protected void getList() {
        if (!isRunning) {
            isRunning = true;
            // Incremented before sending and undone by onFailure. If page 3 fails, the counter
            // returns to 2 and the next call asks for page 3 again.
            ++currentPage;

            RequestParams params = new RequestParams();
            params.addBodyParameter("page", "" + currentPage);
            if (mUserInfo != null)
                params.addHeader("sesstoken", mUserInfo.sesstoken);
            // Stays empty for any type other than 1 or 2.
            String url = "";
            if (type == 1) {
                url = "https://api.parenting-app.example/wxpay/payments";
            } else if (type == 2) {
                url = "https://api.parenting-app.example/wxpay/revenues";
            }
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            LogUtils.e("onLoading---");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("onSuccess---" + responseInfo.result);
                            // Hides the empty-data view. fillDataList shows it again if the
                            // accumulated list is still empty.
                            mIncludeNull.setVisibility(View.GONE);
                            // Cleared before parsing, so a later footer load can start a new
                            // request even if parsing the rows fails.
                            isRunning = false;
                            fillDataList(responseInfo.result);
                        }

                        @Override
                        public void onStart() {
                            LogUtils.e("onStart---");
                            mTextViewWord.setText("");
                            rl_nodataornetwork.setVisibility(View.GONE);
                            mDSloadview.setVisibility(View.VISIBLE);
                            // The busy flag is set in getList before the request is sent, and cleared
                            // on success or failure. getList and the reconnect click skip new
                            // requests while it is set.
                            isRunning = true;
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.e("onFailure-----msg--" + msg);
                            mTextViewWord.setText("请检查网络连接");
                            mDSloadview.setVisibility(View.GONE);
                            rl_nodataornetwork.setVisibility(View.VISIBLE);
                            isRunning = false;
                            mPullRefreshView.onFooterLoadFinish();
                            // Rolls the page back so the reconnect click or the next footer load
                            // retries the page that failed.
                            currentPage--;
                        }
                    });

        }

    }

    // 填充数据
    @SuppressWarnings("unchecked")
    private void fillDataList(String fillData) {
        List<String> keyPath = new ArrayList<String>();
        keyPath.add("data");
        // Read before either branch, so onFooterLoad sees the latest value even when the bean list
        // cannot be parsed.
        nextpage = JsonUtils.hasNext(fillData);

        if (type == 1) {// 支付账单
            List<Payments> mProfresorItems = new ArrayList<Payments>();

            // Payments read "total_payments", though the value is stored in the same field used
            // for income.
            total_revenues = JsonUtils.getString(fillData, "total_payments");
            if (!StringUtils.isNullOrEmpty(total_revenues)) {
                // The total string is divided by 100 for display; for example, "12345" is shown as
                // 123.45.
                float mfloat = Float.valueOf(total_revenues) / 100;
                mRlToCircle.setText("总花费：¥" + mfloat);
            }

            try {
                // Rows come from the "payments" array under the "data" key path.
                mProfresorItems = (List<Payments>) JsonUtils.getBeanList(fillData, keyPath, "payments",
                        Payments.class);

                mProfresorEntitys.addAll(mProfresorItems);

                // Checks the accumulated list, not just this page, so the empty view appears only
                // when no page has returned any row.
                if (mProfresorEntitys.size() == 0) {
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("暂时没有支出");
                    iv_nodata.setBackgroundResource(R.drawable.nodata);
                }
                // Last page reached: shows a notice once and disables further footer loads.
                if (!nextpage) {
                    Toast.makeText(IncomeOrPayListActivity.this, "数据加载完毕", Toast.LENGTH_LONG)
                            .show();
                    mPullRefreshView.setLoadMoreEnable(false);
                }

            } catch (Exception e) {
                // On an exception this page adds no rows, but the adapter refresh and footer
                // finish below still run.
                e.printStackTrace();
            }
        } else if (type == 2) {// 收入账单
            List<ExpertIncome> mProfresorItems = new ArrayList<ExpertIncome>();

            total_revenues = JsonUtils.getString(fillData, "total_revenues");
            if (!StringUtils.isNullOrEmpty(total_revenues)) {
                float mfloat = Float.valueOf(total_revenues) / 100;
                mRlToCircle.setText("总收入：¥" + mfloat);
            }
            try {
                // Income rows come from the "voices" array under the same "data" key path.
                mProfresorItems = (List<ExpertIncome>) JsonUtils.getBeanList(
                        fillData, keyPath, "voices", ExpertIncome.class);

                mProfresorEntitys.addAll(mProfresorItems);

                // Same empty-list handling as for payments, with the income message.
                if (mProfresorEntitys.size() == 0) {
                    mDSloadview.setVisibility(View.GONE);
                    rl_nodataornetwork.setVisibility(View.VISIBLE);
                    mIncludeNull.setVisibility(View.VISIBLE);
                    mTextViewWord.setText("暂时没有收入");
                    iv_nodata.setBackgroundResource(R.drawable.nodata);

                }
                if (!nextpage) {
                    Toast.makeText(IncomeOrPayListActivity.this, "数据加载完毕", Toast.LENGTH_LONG)
                            .show();
                    mPullRefreshView.setLoadMoreEnable(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs for both types, and also after a parse error, so the list shows whatever has been
        // appended.
        mAllProAdapter.notifyDataSetChanged();

        // Ends the loading state the footer pull started, so the footer can be pulled again.
        mPullRefreshView.onFooterLoadFinish();

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Called when the footer is pulled. getList itself ignores the call while a request is
        // still running.
        if (nextpage) {
            getList();
        } else {
            // No more pages: closes both loading indicators at once so the footer does not keep
            // spinning.
            mPullRefreshView.onHeaderRefreshFinish();
            mPullRefreshView.onFooterLoadFinish();
            Toast.makeText(this, "数据加载完毕", Toast.LENGTH_LONG).show();
        }
    }

}
