/*
 * Lists group-buy deals for the current city. The list is reloaded from the index API on every
 * resume using Global.city_id. A successful reply replaces both the stored deal list and the
 * adapter. A tap opens the deal by its tuan_id when a token exists, and the login screen
 * otherwise.
 */
package com.elronor.baocms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.activity.LoginActivity;
import com.elronor.baocms.activity.TuanActivity;
import com.elronor.baocms.adapter.TuanAdapter;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.TuanInfos;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 抢购：当前城市的团购列表
 */
public class AlarmFragment extends Fragment {

    ListView mTuanLv;
    /**
     * Shared between the response handler and the tap handler; taps index into it, so it must
     * match the list being shown.
     */
    private List<TuanInfos> tuan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mTuanLv = (ListView) view.findViewById(R.id.alarm_lv);
        mTuanLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // An empty or null token means the user is not logged in, so the tap goes to login
                // and the chosen deal is not passed along.
                if (TextUtils.isEmpty(Global.token)) {
                    i.setClass(getActivity(), LoginActivity.class);
                } else {
                    i.setClass(getActivity(), TuanActivity.class);
                    i.putExtra("tuan_id", tuan.get(position).tuan_id);
                }
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up a changed city or login state after the user returns
        // from another screen.
        requestIndex();
    }

    private void requestIndex() {
        ApiModule.apiService().requestIndex("index", "wx_index", "appv2", Global.city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // ret 0 marks success; the getActivity check skips building an adapter if the
                // fragment was detached while the request was running.
                if (jhRepo.ret == 0 && getActivity() != null) {
                    tuan = jhRepo.msg.tuan;
                    mTuanLv.setAdapter(new TuanAdapter(getActivity(), tuan));
                }
            }

            // Failures are ignored, leaving whatever list was shown before.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
