/*
 * Builds and fills a scrolling home screen from one index request made with Global.city_id through
 * ApiModule. Creation wires the views and tap handlers and sends the first request. A successful
 * reply is stored in the list fields and rendered into a banner pager with dots, a function pager
 * with one dot per page of ten, a cloud grid, two horizontal rows built from the tuan and shop
 * lists, five channel images and a recommendation grid. Pull-to-refresh, the retry button and a
 * flagged resume all send the same request again. A Handler loop turns the banner every 3000 ms
 * until onDestroy.
 */
package com.elronor.baocms.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.activity.CloudActivity;
import com.elronor.baocms.activity.CommonFirstActivity;
import com.elronor.baocms.activity.CommunityActivity;
import com.elronor.baocms.activity.LocationActivity;
import com.elronor.baocms.activity.LoginActivity;
import com.elronor.baocms.activity.MainActivity;
import com.elronor.baocms.activity.SearchActivity;
import com.elronor.baocms.activity.ShopActivity;
import com.elronor.baocms.activity.TuanActivity;
import com.elronor.baocms.adapter.BannerPagerAdapter;
import com.elronor.baocms.adapter.CloudAdapter;
import com.elronor.baocms.adapter.EleAdapter;
import com.elronor.baocms.adapter.FunctionPagerAdapter;
import com.elronor.baocms.adapter.ShopAdapter;
import com.elronor.baocms.adapter.TuiJianAdapter;
import com.elronor.baocms.model.ADInfos;
import com.elronor.baocms.model.BaoCmsInfo;
import com.elronor.baocms.model.Channel;
import com.elronor.baocms.model.CloudInfos;
import com.elronor.baocms.model.EleInfos;
import com.elronor.baocms.model.HaoHuo;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.ShopInfos;
import com.elronor.baocms.model.TuanInfos;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.GridViewForScrollView;
import com.elronor.baocms.widget.ProgressHUD;
import com.elronor.baocms.widget.ViewPagerForViewPager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements View.OnClickListener so that one onClick switch serves every fixed view. The
 * item-grid and row taps use their own listeners instead.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    PullToRefreshScrollView mScrollView;
    ViewPagerForViewPager mAdViewPager;
    LinearLayout mServiceLl;
    ViewPagerForViewPager mFunctionViewPager;
    ImageView mArrowdownIv;
    TextView mLocationTv;
    LinearLayout mLocationLl;
    LinearLayout mSignLl;
    LinearLayout mAdPointLl;
    LinearLayout mFunctionLl;
    GridViewForScrollView mCloudGv;
    GridViewForScrollView homeTuiJianGv;
    ImageView mSearchboxIv;
    TextView mCloudMoreTv;
    TextView tvXianshiMore;
    private ImageView ivA;
    private ImageView ivB;
    private ImageView ivC;
    private ImageView ivD;
    private ImageView ivE;
    private TextView tvReMenMore;
    LinearLayout llXianShiItem;
    LinearLayout llReMenItem;
    private ImageView mXsPic;
    private TextView mXsTitle;
    private TextView mXsPrice;
    private TextView mXsOldPrice;
    private LinearLayout mLlXs;
    private ImageView mRmPic;
    private TextView mRmTitle;
    private TextView mGuanZhu;
    private TextView mLiuLan;
    private LinearLayout mLlRm;
    /**
     * These lists start out empty rather than null, so the banner runnable and the cloud grid's
     * click lookup can run before the first reply arrives. Each successful reply replaces them
     * with the lists from the response.
     */
    private List<ADInfos> ad = new ArrayList<>();
    private List<CloudInfos> cloud = new ArrayList<>();
    private List<TuanInfos> tuan = new ArrayList<>();
    private List<ShopInfos> shop = new ArrayList<>();
    private List<EleInfos> ele = new ArrayList<>();
    /**
     * This stays null until the first successful reply. The recommendation grid gets its adapter
     * only at that point, so its click handler never runs before then.
     */
    private List<HaoHuo> tuijian;
    /**
     * Null until the first reply. onClick checks for null before it reads the list; getTeSe is
     * only called after a reply.
     */
    private List<Channel> channel;
    /**
     * Holds the banner link urls, index-aligned with the banner image views. getTreatment rebuilds
     * it on each reply and hands it to BannerPagerAdapter.
     */
    private List<String> urllist = new ArrayList<String>();
    RelativeLayout no_network;
    TextView fresh;
    FunctionPagerAdapter functionPagerAdapter;
    ShopAdapter shopAdapter;
    boolean isFirst = true;
    /**
     * The next banner item the runnable will show. It starts at 1 because item 0 is already
     * showing when the pager is first filled.
     */
    private int index = 1;
    Handler handler = new Handler();
    private int tuan_price;
    private int price;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        // All lookups and listeners are set up before the view is returned, and initView also
        // sends the first request.
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The banner loop starts before any data arrives. The runnable copes with this because it
        // maps an empty ad list to item 0.
        handler.post(runnable);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        // The no-network placeholder starts hidden. Only a failed request while the device has no
        // network shows it.
        no_network.setVisibility(View.GONE);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        mAdViewPager = (ViewPagerForViewPager) view.findViewById(R.id.home_ad_vp);
        mServiceLl = (LinearLayout) view.findViewById(R.id.home_myservice);
        mFunctionViewPager = (ViewPagerForViewPager) view.findViewById(R.id.home_function_vp);
        mArrowdownIv = (ImageView) view.findViewById(R.id.home_arrow_down);
        mLocationTv = (TextView) view.findViewById(R.id.home_title_location_tv);
        mLocationLl = (LinearLayout) view.findViewById(R.id.home_title_location);
        mSignLl = (LinearLayout) view.findViewById(R.id.home_title_sign);
        mAdPointLl = (LinearLayout) view.findViewById(R.id.home_ad_point);
        mFunctionLl = (LinearLayout) view.findViewById(R.id.home_function_point);
        mCloudGv = (GridViewForScrollView) view.findViewById(R.id.home_cloud_gv);
        tvXianshiMore = (TextView) view.findViewById(R.id.tv_xianshi_more);
        llXianShiItem = (LinearLayout) view.findViewById(R.id.ll_xianshi_item);
        llXianShiItem.setFocusable(false);
        tvXianshiMore.setOnClickListener(this);
        ivA = (ImageView) view.findViewById(R.id.iv_a);
        ivB = (ImageView) view.findViewById(R.id.iv_b);
        ivC = (ImageView) view.findViewById(R.id.iv_c);
        ivD = (ImageView) view.findViewById(R.id.iv_d);
        ivE = (ImageView) view.findViewById(R.id.iv_e);
        ivA.setOnClickListener(this);
        ivB.setOnClickListener(this);
        ivC.setOnClickListener(this);
        ivD.setOnClickListener(this);
        ivE.setOnClickListener(this);
        tvReMenMore = (TextView) view.findViewById(R.id.tv_remen_more);
        tvReMenMore.setOnClickListener(this);
        llReMenItem = (LinearLayout) view.findViewById(R.id.ll_remen_item);
        homeTuiJianGv = (GridViewForScrollView) view.findViewById(R.id.home_tuijian_gv);
        mSearchboxIv = (ImageView) view.findViewById(R.id.home_searchbox);
        mCloudMoreTv = (TextView) view.findViewById(R.id.cloud_more);
        mLocationTv.setText(Global.city_name);
        mSearchboxIv.setOnClickListener(this);
        mLocationLl.setOnClickListener(this);
        mSignLl.setOnClickListener(this);
        mServiceLl.setOnClickListener(this);
        mCloudMoreTv.setOnClickListener(this);
        mAdViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps one enabled dot in step with the banner. The new page's dot is enabled and
                // the previous one disabled. getTreatment resets lastPosition to 0 when it
                // rebuilds the dots, so the two stay aligned.
                mAdPointLl.getChildAt(position).setEnabled(true);
                mAdPointLl.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only a pull down from the top triggers a refresh; pulling up from the bottom does
        // nothing.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The last-updated label shows the date and time of this pull, in abbreviated form
                // for the current locale.
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes false because a pull can only happen while the scroll view is visible, so
                // there is no placeholder to swap back. The spinner is ended later by getTreatment
                // on success, or by the non-zero and failure branches.
                requestIndex(false);
            }
        });
        homeTuiJianGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the shop list given to TuiJianAdapter.
                String shop_id = tuijian.get(position).shop_id;
                Intent i = new Intent();
                i.setClass(getActivity(), ShopActivity.class);
                i.putExtra("shop_id", shop_id);
                startActivity(i);
            }
        });
        mCloudGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the same cloud list that getTreatment handed to CloudAdapter, so grid
                // positions match list indices.
                String goods_id = cloud.get(position).goods_id;
                Intent i = new Intent();
                i.setClass(getActivity(), CloudActivity.class);
                i.putExtra("goods_id", goods_id);
                startActivity(i);
            }
        });
        // The first load, which runs once for each creation of the fragment's view.
        requestIndex(false);
    }

    /**
     * isFresh is true only for the retry button. In that case a successful reply also brings back
     * the scroll view and hides the no-network placeholder that a failure had swapped in.
     */
    private void requestIndex(final boolean isFresh) {
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        // The city id is read when the call is made, so after the location changes, onResume's
        // reload asks for the new city.
        ApiModule.apiService().requestIndex("index", "wx_index", "appv2", Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(final JHRepo jhRepo, final Response response) {
                        // The cookie string is captured from the first response seen after
                        // cookieStore was null. Later responses never overwrite it.
                        if (BaoCMSApplication.cookieStore == null) {
                            BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // Only ret 0 updates the page. Any other code just hides the loading
                        // dialog, ends the pull-to-refresh spinner and keeps the previous content.
                        switch (jhRepo.ret) {
                            case 0:
                                ProgressHUD.dismiss();
                                channel = new ArrayList<Channel>();
                                tuijian = new ArrayList<HaoHuo>();
                                ad = jhRepo.msg.ad;
                                cloud = jhRepo.msg.cloud;
                                tuan = jhRepo.msg.tuan;
                                shop = jhRepo.msg.shop;
                                channel = jhRepo.msg.channel;
                                ele = jhRepo.msg.ele;
                                tuijian = jhRepo.msg.zx_shop;
                                Global.function = jhRepo.msg.function;
                                // Stamps the reply with the city id the request was made for,
                                // before the whole message is saved through BaoCmsInfo.
                                jhRepo.msg.city_id = Global.city_id;
                                if (isFresh) {
                                    mScrollView.setVisibility(View.VISIBLE);
                                    no_network.setVisibility(View.GONE);
                                }
                                BaoCmsInfo.getInstance().saveAccount(jhRepo.msg);
                                // The order of these calls matters for refresh handling.
                                // getTreatment ends the pull-to-refresh spinner and needs
                                // Global.function, which was set just above. The row builders each
                                // clear their container first, so repeated replies do not stack up
                                // duplicate items.
                                getTreatment();
                                getXianShi(tuan);
                                getTeSe(channel);
                                getRemenShop(shop);
                                // A new adapter is built for each reply. That keeps the grid in
                                // step with the tuijian field that its click handler reads.
                                homeTuiJianGv.setAdapter(new TuiJianAdapter(getActivity(), tuijian));

                                break;
                            default:
                                ProgressHUD.dismiss();
                                mScrollView.onRefreshComplete();
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.dismiss();
                        mScrollView.onRefreshComplete();
                        // A failure while the network is reachable leaves the old content on
                        // screen. Only a missing network swaps in the placeholder, whose fresh
                        // button retries with isFresh true.
                        if (!Utils.isHasNet(getActivity())) {
                            mScrollView.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Slots ivA to ivE show channels 0 to 4 in order. A non-null list must hold at least five
     * entries, because every index from 0 to 4 is read. An entry with an empty photo keeps
     * whatever image its slot already had.
     */
    private void getTeSe(final List<Channel> channel) {
        if (channel != null) {
            if(!TextUtils.isEmpty(channel.get(0).photo))
            Utils.displayImage("http://www.shop.example/" + channel.get(0).photo, ivA);
            if(!TextUtils.isEmpty(channel.get(1).photo))
            Utils.displayImage("http://www.shop.example/" + channel.get(1).photo, ivB);
            if(!TextUtils.isEmpty(channel.get(2).photo))
            Utils.displayImage("http://www.shop.example/" + channel.get(2).photo, ivC);
            if(!TextUtils.isEmpty(channel.get(3).photo))
            Utils.displayImage("http://www.shop.example/" + channel.get(3).photo, ivD);
            if(!TextUtils.isEmpty(channel.get(4).photo))
            Utils.displayImage("http://www.shop.example/" + channel.get(4).photo, ivE);
        }
    }

    /**
     * Fills the horizontal row with one inflated item per shop. The row is cleared first so that a
     * refresh replaces the items instead of adding to them.
     */
    private void getRemenShop(final List<ShopInfos> shop) {
        if (shop != null) {
            llReMenItem.removeAllViews();
            for (int i = 0; i < shop.size(); i++) {
                View rmView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remen_item, llReMenItem, false);
                // mLlRm and the other item-view fields are reused for each item, so after the loop
                // they only point at the last item's views. Each click listener below refers to
                // its own item's view through the captured finalI.
                mLlRm = (LinearLayout) rmView.findViewById(R.id.ll_rm);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each item is two fifths of the screen width. For example, a 1080 px wide screen
                // gives 1080 * 2 / 5 = 432 px, using integer division.
                layoutParams.width = Utils.getScreenW(getActivity()) * 2 / 5;
                mLlRm.setLayoutParams(layoutParams);
                mRmPic = (ImageView) rmView.findViewById(R.id.iv_rm_item_image);
                mRmTitle = (TextView) rmView.findViewById(R.id.tv_rm_item_name);
                mGuanZhu = (TextView) rmView.findViewById(R.id.tv_guanzhu);
                mLiuLan = (TextView) rmView.findViewById(R.id.tv_liulan);
                Utils.displayImage("http://www.shop.example/attachs/" + shop.get(i).photo, mRmPic);
                mRmTitle.setText(shop.get(i).shop_name);
                mGuanZhu.setText(shop.get(i).fans_num + "人关注");
                mLiuLan.setText("浏览量" + shop.get(i).view);
                llReMenItem.addView(rmView);

                // The listener captures the index and the shop list passed in. A tap therefore
                // opens the shop that was shown, even if a later reply has replaced the field.
                final int finalI = i;
                mLlRm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shop_id = shop.get(finalI).shop_id;
                        Intent i = new Intent();
                        i.setClass(getActivity(), ShopActivity.class);
                        i.putExtra("shop_id", shop_id);
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the banner pages, the banner dots, the function pager and its dots, and the cloud
     * grid. It then ends the pull-to-refresh spinner. Global.function must be non-null here,
     * because its size is read without a check.
     */
    private void getTreatment() {
        ImageView ivPoint;
        final ArrayList<ImageView> list = new ArrayList<ImageView>();
        // Starts a new url list so that the adapter below never shares a list with an older
        // BannerPagerAdapter.
        urllist = new ArrayList<String>();
        if (ad != null) {
            mAdPointLl.removeAllViews();
            // Goes back to 0 together with the new dots, where only dot 0 is enabled. Without
            // this, the next page change would disable a dot that belonged to the previous set.
            lastPosition = 0;
            for (int i = 0; i < ad.size(); i++) {
                String weburl = ad.get(i).link_url;
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Utils.displayImage("http://www.shop.example/attachs/" + ad.get(i).photo, imageView);
                list.add(imageView);
                urllist.add(weburl);

                ivPoint = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                ivPoint.setLayoutParams(params);
                ivPoint.setBackgroundResource(R.drawable.point_bg);
                if (i == 0) {
                    ivPoint.setEnabled(true);
                } else {
                    ivPoint.setEnabled(false);
                }
                mAdPointLl.addView(ivPoint);
            }
        }
        // Runs even when ad is null. In that case the adapter gets two empty lists and the banner
        // shows no pages.
        mAdViewPager.setAdapter(new BannerPagerAdapter(getActivity(), list, urllist));

        // One function page holds up to ten entries, so the page count is the size rounded up. For
        // example, 23 entries give 23 / 10 = 2, and the remainder 3 adds one more page, so there
        // are 3 pages and 3 dots.
        int m = Global.function.size() / 10;
        if(Global.function.size() % 10 >0){
            m ++;
        }
        mFunctionLl.removeAllViews();
        lastPos = 0;
        for(int i = 0; i < m; i++){
            ivPoint = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 20;
            ivPoint.setLayoutParams(params);
            ivPoint.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {
                ivPoint.setEnabled(true);
            } else {
                ivPoint.setEnabled(false);
            }
            mFunctionLl.addView(ivPoint);
        }

        // The adapter is given only the page count. Which entries a page shows is left to code
        // that is not in this class.
        functionPagerAdapter = new FunctionPagerAdapter(getFragmentManager(), m);
        mFunctionViewPager.setAdapter(functionPagerAdapter);
        // 设置缓冲的页面数量
        mFunctionViewPager.setOffscreenPageLimit(m -1);


        mFunctionViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int num) {
                // Enables the new dot first and then disables the previous one. lastPos starts
                // again at 0 with each refresh, as the new dots do.
                mFunctionLl.getChildAt(num).setEnabled(true);
                mFunctionLl.getChildAt(lastPos).setEnabled(false);
                lastPos = num;
            }
        });

        cloudAdapter = new CloudAdapter(getActivity(), cloud);
        mCloudGv.setAdapter(cloudAdapter);
        // The success path ends the spinner here; the non-zero and failure branches end it in
        // requestIndex.
        mScrollView.onRefreshComplete();
    }

    CloudAdapter cloudAdapter;
    EleAdapter eleAdapter;

    /**
     * Fills the horizontal row from the tuan list, with one inflated item per entry, after
     * clearing the row. A tap on an item opens TuanActivity with that entry's tuan_id. If
     * Global.token is empty, it opens LoginActivity instead, without passing the id.
     */
    private void getXianShi(final List<TuanInfos> tuan) {
        if (tuan != null) {
            llXianShiItem.removeAllViews();
            for (int i = 0; i < tuan.size(); i++) {
                View xsView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_xianshi_item, llXianShiItem, false);
                mLlXs = (LinearLayout) xsView.findViewById(R.id.ll_xs);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each item is two sevenths of the screen width. For example, a 1080 px screen
                // gives 2160 / 7 = 308 px, using integer division.
                layoutParams.width = Utils.getScreenW(getActivity()) * 2 / 7;
                mLlXs.setLayoutParams(layoutParams);
                mXsOldPrice = (TextView) xsView.findViewById(R.id.tv_item_tuan_price);
                mXsPrice = (TextView) xsView.findViewById(R.id.tv_item_price);
                mXsPic = (ImageView) xsView.findViewById(R.id.iv_item_image);
                mXsTitle = (TextView) xsView.findViewById(R.id.tv_item_name);
                Utils.displayImage("http://www.shop.example/attachs/" + tuan.get(i).photo, mXsPic);
                mXsTitle.setText(tuan.get(i).title);
                // The price strings hold amounts in hundredths. They are parsed and rounded, then
                // divided by 100f. For example, "1999" becomes 1999, which shows as ¥19.99, and
                // "2000" shows as ¥20.0 because a float is printed with at least one decimal. A
                // string that is not a number throws NumberFormatException, and rendering stops
                // there.
                mXsPrice.setText("¥" + Math.round(Float.parseFloat(tuan.get(i).tuan_price)) / 100f);
                mXsOldPrice.setText("¥" + Math.round(Float.parseFloat(tuan.get(i).price)) / 100f);
                // Adds the strike-through flag to the existing paint flags, so the original price
                // shows crossed out next to the tuan price.
                mXsOldPrice.setPaintFlags(mXsOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                llXianShiItem.addView(xsView);

                // Captures this item's index and the tuan list that was passed in, so a tap
                // resolves to the entry that was rendered.
                final int finalI = i;
                mLlXs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tuan_id = tuan.get(finalI).tuan_id;
                        Intent i = new Intent();
                        if (TextUtils.isEmpty(Global.token)) {
                            i.setClass(getActivity(), LoginActivity.class);
                            startActivity(i);
                        } else {
                            i.setClass(getActivity(), TuanActivity.class);
                            i.putExtra("tuan_id", tuan_id);
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * The enabled dot in the banner dot row.
     */
    protected int lastPosition;
    /**
     * The enabled dot in the function dot row. getTreatment resets it whenever the dots are
     * rebuilt.
     */
    protected int lastPos;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so the next resume does not fetch again unless
        // the flag has been set once more. The location label is updated first, so it shows the
        // new city name while the request is running.
        if (Global.LOCATION_REFRESH) {
            Global.LOCATION_REFRESH = false;
            mLocationTv.setText(Global.city_name);
            requestIndex(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner loop. Without this, the runnable would keep posting itself every 3000
        // ms after the fragment is gone.
        handler.removeCallbacks(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Cycles the item indices 1, 2, …, 0, … with one step every 3000 ms, wrapping at the
            // number of ads.
            index = ad == null || ad.isEmpty() ? 0 : index % ad.size();
            // Jumps without animation. For example, with three ads, successive runs show items 1,
            // 2, 0, 1 and so on, because index % 3 wraps 3 back to 0.
            mAdViewPager.setCurrentItem(index, false);
            // Reposts before the increment. Each run schedules exactly one next run until
            // onDestroy removes it.
            handler.postDelayed(runnable, 3000);
            index++;
        }
    };

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            // The image slots A to E map to channels 0 to 4, the same order getTeSe uses. A
            // channel with an empty url, or no channels yet, ignores the tap.
            case R.id.iv_a:
                if (channel != null && !TextUtils.isEmpty(channel.get(0).url)){
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", channel.get(0).url);
                startActivity(i);}
                break;
            case R.id.iv_c:
                if (channel != null && !TextUtils.isEmpty(channel.get(2).url)){
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", channel.get(2).url);
                startActivity(i);}
                break;
            case R.id.iv_d:
                if (channel != null && !TextUtils.isEmpty(channel.get(3).url)){
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", channel.get(3).url);
                startActivity(i);}
                break;
            case R.id.iv_b:
                if (channel != null && !TextUtils.isEmpty(channel.get(1).url)){
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", channel.get(1).url);
                startActivity(i);}
                break;
            case R.id.iv_e:
                if (channel != null && !TextUtils.isEmpty(channel.get(4).url)){
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", channel.get(4).url);
                startActivity(i);}
                break;
            // The retry button on the no-network placeholder. Passing true makes a successful
            // reply show the content again.
            case R.id.fresh:
                requestIndex(true);
                break;
            case R.id.home_title_location:
                i.setClass(getActivity(), LocationActivity.class);
                startActivity(i);
                break;
            case R.id.home_searchbox:
                i.setClass(getActivity(), SearchActivity.class);
                startActivity(i);
                break;
            // The fixed views open CommonFirstActivity or CommunityActivity with a site-relative
            // url path. The location view and search box open their own activities without any
            // extras.
            case R.id.home_title_sign:
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", "/mobile/sign/signed.html");
                startActivity(i);
                break;
            case R.id.home_myservice:
                i.setClass(getActivity(), CommunityActivity.class);
                i.putExtra("url", "/mobile/community/index.html");
                startActivity(i);
                break;
            case R.id.cloud_more:
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", "/mobile/cloud/index.html");
                startActivity(i);
                break;
            case R.id.tv_xianshi_more:
                // Opens MainActivity with Global.goQiangGou set first. This is the only case here
                // that changes shared state before the switch.
                i.setClass(getActivity(), MainActivity.class);
                Global.goQiangGou = true;
                startActivity(i);
                break;
            case R.id.tv_remen_more:
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", "/mobile/shop/index.html");
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
