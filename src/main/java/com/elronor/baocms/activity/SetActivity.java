/*
 * Runs a settings screen with a push toggle, a cache clear and a logout. The push choice lives in
 * the account object from UserInfos: each toggle saves it back and starts or stops BaoCmsService
 * to match. Logout calls the API and, on ret 0, clears Global.token, Global.Cookie and the stored
 * account before closing the screen. Clearing the cache drops the stored info and account and the
 * in-memory token without contacting the server.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.R;
import com.elronor.baocms.model.BaoCmsInfo;
import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.notification.BaoCmsService;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.widget.ProgressHUD;
import com.elronor.baocms.widget.SwitchButton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetActivity extends Activity implements View.OnClickListener {
	RelativeLayout mCleanRl;
	RelativeLayout mServiceRl;
	SwitchButton mPushSb;
	private TextView mTitleTv;
	private ImageView mBackIv;
	private TextView mUnLoginTv;
	/**
	 * Account snapshot that the push switch edits and saves. When no stored account exists it
	 * stays a fresh MsgInfos, so toggling saves a new object that carries only isPush.
	 */
	MsgInfos msg=new MsgInfos();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mPushSb = (SwitchButton) findViewById(R.id.set_push);
		mCleanRl = (RelativeLayout) findViewById(R.id.set_clean_rl);
		mServiceRl = (RelativeLayout) findViewById(R.id.set_service_rl);
		mUnLoginTv = (TextView) findViewById(R.id.set_unlogin);
		mTitleTv.setText("我的设置");
		mBackIv.setOnClickListener(this);
		mCleanRl.setOnClickListener(this);
		mServiceRl.setOnClickListener(this);
		mUnLoginTv.setOnClickListener(this);
		// The service row is always hidden, whatever the account state.
		mServiceRl.setVisibility(View.GONE);
		// The logout entry is shown only when a stored account exists and holds a non-null token.
		if(UserInfos.getInstance().isExist()){
			// Restored before the listener is attached at 198, so showing the saved value neither
			// saves again nor starts or stops the service.
			mPushSb.setChecked(UserInfos.getInstance().loadAccount().isPush);
			Log.e("!11111111",""+UserInfos.getInstance().loadAccount().isPush);
			msg=UserInfos.getInstance().loadAccount();
			if(UserInfos.getInstance().loadAccount().token!=null){
				mUnLoginTv.setVisibility(View.VISIBLE);
			}else{
				mUnLoginTv.setVisibility(View.GONE);
			}
		}else{
			mPushSb.setChecked(false);
			mUnLoginTv.setVisibility(View.GONE);
		}
		mPushSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle rewrites the whole stored account with the new isPush, then starts
				// or stops the service so it matches the saved flag.
				if (isChecked) {
					msg.isPush=true;
					UserInfos.getInstance().saveAccount(msg);
					Intent i=new Intent();
					i.setClass(SetActivity.this,BaoCmsService.class);
					startService(i);
				} else {
					msg.isPush=false;
					UserInfos.getInstance().saveAccount(msg);
					Intent i=new Intent();
					i.setClass(SetActivity.this,BaoCmsService.class);
					stopService(i);
				    }
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.set_clean_rl:
			// Clears both stores and the in-memory token, which ends the session locally only.
			BaoCmsInfo.getInstance().clearAccount();
			UserInfos.getInstance().clearAccount();
			Global.token=null;
			Toast.makeText(SetActivity.this, "缓存已清理", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.set_unlogin:
			requestLogout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the loading HUD, then asks the server to log out; every callback path dismisses the
	 * HUD.
	 */
	private void requestLogout() { 
        ProgressHUD.showLoadingMessage(this, "正在退出...", false);
        ApiModule.apiService().requestLogout("index","logout",
                "appv2",new Callback<LoginRepo>() {
                    @Override
                    public void success(LoginRepo jhRepo, Response response) {
                        // On ret 0 the local session is torn down first, then the push service is
                        // stopped and the screen closes; the server's msg is toasted on either
                        // branch.
                        if(jhRepo.ret==0){
					        Global.token=null;
					        Global.Cookie=null;
					        UserInfos.getInstance().clearAccount();
					        mUnLoginTv.setVisibility(View.GONE);
							Intent i=new Intent();
							i.setClass(SetActivity.this,BaoCmsService.class);
							stopService(i);
					        Toast.makeText(SetActivity.this, ""+jhRepo.msg, Toast.LENGTH_SHORT).show();
                            finish();
						}else {
                            Toast.makeText(SetActivity.this,""+jhRepo.msg,Toast.LENGTH_SHORT).show();
                        }
                        // Reached after both ret branches, so the HUD is removed whatever the
                        // server answered.
                        ProgressHUD.dismiss();
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // A network or conversion failure only removes the HUD; the account and
                        // token are kept and no message is shown.
                        ProgressHUD.dismiss();
                    }
                });
    }
}
