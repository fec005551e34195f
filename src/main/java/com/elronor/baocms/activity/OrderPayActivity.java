/*
 * Shows an order's number and amount from the launching intent and pays it by one of three routes.
 * The Alipay and wechat buttons hand the order to BaoCmsPay, which reports back through onFinish.
 * The balance button sends the MD5 of the entered pay password to the server directly, and its
 * reply also ends in onFinish. onFinish opens the order detail page only when payment succeeded.
 * For a recharge, the balance row is hidden.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.BaoCmsPay;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.MD5;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.ProgressHUD;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 订单支付：支付宝、微信、余额；type为money时是充值，不能用余额
 */
public class OrderPayActivity extends Activity implements View.OnClickListener, BaoCmsPay.OnPayListener {

	private ImageView mBackIv;
	private TextView mTitleTv, mOrderTv, mMoneyTv;
	private View mBalanceLl;
	private EditText mPasswordEt;
	/**
	 * Read once in onCreate from the intent extras, which must be present; mustMoney stays a
	 * string so the balance request sends it exactly as received.
	 */
	String order_id, mustMoney, orderDetailUrl, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mOrderTv = (TextView) findViewById(R.id.pay_order);
		mMoneyTv = (TextView) findViewById(R.id.pay_money);
		mBalanceLl = findViewById(R.id.pay_balance_ll);
		mPasswordEt = (EditText) findViewById(R.id.pay_password);

		Bundle extras = getIntent().getExtras();
		order_id = extras.getString("order_id");
		mustMoney = extras.getString("mustMoney");
		orderDetailUrl = extras.getString("orderDetailUrl");
		type = extras.getString("type");

		mTitleTv.setText("订单支付");
		mOrderTv.setText("订单号：" + order_id);
		mMoneyTv.setText("¥" + mustMoney);
		if (isRecharge()) {
			mBalanceLl.setVisibility(View.GONE);
		}
		mBackIv.setOnClickListener(this);
		findViewById(R.id.pay_alipay).setOnClickListener(this);
		findViewById(R.id.pay_wechat).setOnClickListener(this);
		findViewById(R.id.pay_balance).setOnClickListener(this);
	}

	private boolean isRecharge() {
		return "money".equals(type);
	}

	/**
	 * Converts the amount for BaoCmsPay: "12.50" gives 12.5, while a null or unparsable value such
	 * as "abc" gives 0 instead of throwing.
	 */
	private float getMoney() {
		try {
			return Float.parseFloat(mustMoney);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.pay_alipay:
			// The payment code passed to BaoCmsPay is 1 for an order and 3 for a recharge; the
			// wechat branch below uses 2 and 4.
			new BaoCmsPay(this, this).pay(order_id, getMoney(), type, isRecharge() ? 3 : 1);
			break;
		case R.id.pay_wechat:
			new BaoCmsPay(this, this).pay(order_id, getMoney(), type, isRecharge() ? 4 : 2);
			break;
		case R.id.pay_balance:
			String password = mPasswordEt.getText().toString();
			if (Utils.isEmpty(password)) {
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
			} else {
				// Only the MD5 hex digest of the password is sent; an empty field shows a prompt
				// and sends nothing.
				requestBalancePay(MD5.getMD5(password));
			}
			break;
		}
	}

	private void requestBalancePay(String password) {
		ProgressHUD.showLoadingMessage(this, "正在支付...", false);
		// Sends "money" as the pay method for this balance route, along with the login token from
		// Global.
		ApiModule.apiService().requestPay(order_id, type, "money", mustMoney, password, Global.token, new Callback<LoginRepo>() {
			@Override
			public void success(LoginRepo repo, Response response) {
				// Keeps the first cookie the server sets and does not overwrite it later; a
				// response without cookies leaves it null, so a later response can still fill it.
				if (BaoCMSApplication.cookieStore == null) {
					BaoCMSApplication.cookieStore = Utils.getCookieString(response);
				}
				ProgressHUD.dismiss();
				Toast.makeText(OrderPayActivity.this, "" + repo.msg, Toast.LENGTH_SHORT).show();
				// The server message is shown either way, but only ret 0 counts as paid; a network
				// failure shows an error and leaves the user on this screen to retry.
				onFinish(repo.ret == 0);
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
				Toast.makeText(OrderPayActivity.this, "网络错误，支付未完成", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 支付完成打开订单详情，否则留在本页 */
	@Override
	public void onFinish(boolean paid) {
		if (paid) {
			Intent i = new Intent();
			i.setClass(this, CommonFirstActivity.class);
			i.putExtra("url", orderDetailUrl);
			startActivity(i);
			finish();
		}
	}
}
