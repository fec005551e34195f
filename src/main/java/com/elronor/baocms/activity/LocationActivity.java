/*
 * Lets the user switch the current city. onCreate shows the current city name and calls
 * requestCity, which fetches the city list, keeps only open cities sorted in CityInfos order, and
 * fills up to four quick-pick slots and the full list. A tap on a slot or a list row calls
 * requestChangeCity, which asks the server to switch and then updates the shared city id, name,
 * cookie store and refresh flag in Global and BaoCMSApplication before closing the screen.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.adapter.LocationAdapter;
import com.elronor.baocms.model.BaoRepo;
import com.elronor.baocms.model.CityInfos;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationActivity extends Activity implements View.OnClickListener{

    ListView mCityLv;
    TextView mCityTv;

    private TextView mTitleTv;
    private TextView mHotCityTv;
    LinearLayout mHotCityLl;

    TextView mFirstCity;
    TextView mSecondCity;
    TextView mThirdCity;
    TextView mFourCity;

    private ImageView mBackIv;

    HashMap<String, Integer> states = new HashMap<String, Integer>();
    /**
     * Raw city entries from the last successful response; requestCity replaces this list.
     */
    List<MsgInfos> msg = new ArrayList<MsgInfos>();
    /**
     * Open cities only, sorted; slot n in onClick reads index n, so the slots and this list must
     * stay in step.
     */
    ArrayList<CityInfos> citys = new ArrayList<CityInfos>();
    List<String> pinyin = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        mCityLv = (ListView) findViewById(R.id.location_city_lv);
        mCityTv = (TextView) findViewById(R.id.location_city);
        mFirstCity = (TextView) findViewById(R.id.city_first);
        mSecondCity = (TextView) findViewById(R.id.city_second);
        mThirdCity = (TextView) findViewById(R.id.city_third);
        mFourCity = (TextView) findViewById(R.id.city_four);

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mHotCityTv = (TextView) findViewById(R.id.hot_city_tip);
        mHotCityLl = (LinearLayout) findViewById(R.id.hot_city_ll);

        mTitleTv.setText("城市切换");
        // Shows the city currently held in Global before the list arrives.
        mCityTv.setText(Global.city_name);

        mBackIv.setOnClickListener(this);

        requestCity();
    }

    private void requestCity() {
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        ApiModule.apiService().requestKeyword("index", "city", "appv2", new Callback<BaoRepo>() {
            @Override
            public void success(BaoRepo jhRepo, Response response) {
                // Cookies from this response are kept only if no cookie store exists yet.
                if (null == BaoCMSApplication.cookieStore) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // ret 0 marks success; any other value leaves the slots and list unfilled.
                if (jhRepo.ret == 0) {
                    msg = jhRepo.msg;
                    for (int i=0;i<msg.size();i++){
                        // Only entries whose is_open is "1" become CityInfos; a null is_open would
                        // throw here.
                        if (msg.get(i).is_open.equals("1")){
                            citys.add(new CityInfos(msg.get(i).name));
                        }
                    }

                    // Sorting by the CityInfos natural order happens before the slots are filled,
                    // so the slots show the first four in that order.
                    Collections.sort(citys);
                    // The number of slots follows the list size: 0 hides the hot-city area, 1 to 3
                    // fill that many slots and hide the rest, and 4 or more fill all four; e.g. 6
                    // open cities show entries 0 to 3. Only filled slots get a click listener, so
                    // onClick never reads past the list.
                    if (citys.size()==0){
                        mHotCityTv.setVisibility(View.GONE);
                        mHotCityLl.setVisibility(View.GONE);
                    }else if (citys.size()==1){
                        mFirstCity.setText(citys.get(0).getName());
                        Log.e("---city---", citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setVisibility(View.GONE);
                        mThirdCity.setVisibility(View.GONE);
                        mFourCity.setVisibility(View.GONE);
                    }else if (citys.size()==2){
                        mFirstCity.setText(citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setVisibility(View.GONE);
                        mFourCity.setVisibility(View.GONE);
                    }else if (citys.size() == 3){
                        mFirstCity.setText(citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setText(citys.get(2).getName());
                        mThirdCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mThirdCity.setOnClickListener(LocationActivity.this);
                        mFourCity.setVisibility(View.GONE);
                    }else if (citys.size() >= 4){
                        mFirstCity.setText(citys.get(0).getName());
                        Log.e("---city---", citys.get(0).getName());
                        mFirstCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFirstCity.setOnClickListener(LocationActivity.this);
                        mSecondCity.setText(citys.get(1).getName());
                        mSecondCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mSecondCity.setOnClickListener(LocationActivity.this);
                        mThirdCity.setText(citys.get(2).getName());
                        mThirdCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mThirdCity.setOnClickListener(LocationActivity.this);
                        mFourCity.setText(citys.get(3).getName());
                        mFourCity.setBackgroundResource(R.drawable.bg_edit_white);
                        mFourCity.setOnClickListener(LocationActivity.this);
                    }
                    // Copies is_open and city_id back from the raw entries by matching names; with
                    // duplicate names the last matching entry wins, and each city scans the whole
                    // of msg.
                    for (int j=0;j<citys.size();j++){

                        for (int k=0;k<msg.size();k++){
                            if (citys.get(j).getName().equals(msg.get(k).name)){
                                citys.get(j).setIs_open(msg.get(k).is_open);
                                citys.get(j).setCity_id(msg.get(k).city_id);
                            }
                        }
                    }

                    LocationAdapter locationAdapter = new LocationAdapter(LocationActivity.this,citys);
                    mCityLv.setAdapter(locationAdapter);
                    mCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only a row whose stored is_open is "1" starts a switch, using the
                            // city_id copied in by the name match.
                            if (citys.get(position).getIs_open().equals("1")){
                                requestChangeCity(citys.get(position).getCity_id());
                            }

                        }
                    });
                    Utils.delay(2000);
                } else {
                    Utils.delay(2000);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.delay(2000);
            }
        });
    }

    private void requestChangeCity(String city_id) {
        ApiModule.apiService().requestIndex("index", "changecity", "appv2", city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // The cookie store first takes this response's cookies, then on success is
                // replaced with Utils.ChangeCity for the new id, which also becomes
                // Global.Dingwei_Cookie.
                BaoCMSApplication.cookieStore = null;
                BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                if (jhRepo.ret == 0) {
                    Global.city_id = jhRepo.msg.city_id;
                 // Sets the shared LOCATION_REFRESH flag to mark that the city has changed.
                 Global.LOCATION_REFRESH = true;
                    Global.city_name = jhRepo.msg.name;
                    BaoCMSApplication.cookieStore = Utils.ChangeCity(jhRepo.msg.city_id);
                    Global.Dingwei_Cookie = BaoCMSApplication.cookieStore;
                    // The screen closes only on ret 0; a non-zero ret leaves it open with no
                    // message.
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network error the city stays unchanged and only a toast is shown.
                Toast.makeText(LocationActivity.this, "网络错误，城市未切换", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each pass overwrites value, so the result is the UTF-16 code of the last character only;
     * e.g. "ab" gives 98, and an empty string gives 0.
     */
    public static int ChangeAscii(String str){
        int value = 0;
        char[] cTemp = str.toCharArray();
        for (int i = 0; i < cTemp.length; i++) {
            value = (int) cTemp[i];
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        // The four slots map to indices 0 to 3 of citys; the back arrow just closes the screen.
        switch (v.getId()){
            case R.id.city_first:
                requestChangeCity(citys.get(0).getCity_id());
                break;
            case R.id.city_second:
                requestChangeCity(citys.get(1).getCity_id());
                break;
            case R.id.city_third:
                requestChangeCity(citys.get(2).getCity_id());
                break;
            case R.id.city_four:
                requestChangeCity(citys.get(3).getCity_id());
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }
}
