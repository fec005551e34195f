/*
 * Main tabbed screen with five bottom tabs over a NoSlideViewPager. Tapping a tab refreshes the
 * unread-message badge through requestIndex, records the tab in CUR and switches the page. The
 * page-change listener then calls show to highlight the matching icon and label. A broadcast
 * receiver registered at start turns incoming message broadcasts into a system notification that
 * opens MessageActivity. onDestroy stops BaoCmsService and unregisters the receiver. onNewIntent
 * picks the tab from flags in Global, and onResume refreshes the badge each time the screen
 * returns.
 */
package com.elronor.baocms.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.adapter.MainPagerAdapter;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.notification.BaoCmsService;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.NoSlideViewPager;
import com.elronor.baocms.widget.PopWindow;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Index of the selected tab, 0 to 4, kept in step with the pager by onClick and onNewIntent.
	 */
	private int CUR = 0;
	private ImageView img_home, img_category, img_shopcart, img_self, img_more;
	private TextView txt_home, txt_category, txt_shopcart, txt_self, txt_more, msg_num;
	private LinearLayout home_page, category_page, shopcart_page, self_page, more_page;
	private NoSlideViewPager viewPager;
	private MainPagerAdapter adapter;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		home_page = (LinearLayout) findViewById(R.id.home_page);
		category_page = (LinearLayout) findViewById(R.id.category_page);
		shopcart_page = (LinearLayout) findViewById(R.id.shopcart_page);
		self_page = (LinearLayout) findViewById(R.id.self_page);
		more_page = (LinearLayout) findViewById(R.id.more_page);
		home_page.setOnClickListener(this);
		category_page.setOnClickListener(this);
		self_page.setOnClickListener(this);
		shopcart_page.setOnClickListener(this);
		more_page.setOnClickListener(this);

		img_home = (ImageView) findViewById(R.id.img_home);
		img_category = (ImageView) findViewById(R.id.img_category);
		img_shopcart = (ImageView) findViewById(R.id.img_shopcart);
		img_self = (ImageView) findViewById(R.id.img_self);
		img_more = (ImageView) findViewById(R.id.img_more);

		txt_home = (TextView) findViewById(R.id.txt_home);
		txt_category = (TextView) findViewById(R.id.txt_category);
		txt_shopcart = (TextView) findViewById(R.id.txt_shopcart);
		txt_self = (TextView) findViewById(R.id.txt_self);
		txt_more = (TextView) findViewById(R.id.txt_more);
		msg_num = (TextView) findViewById(R.id.msg_num);

		viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);

		// Must be assigned before registerMessageReceiver runs below, because sendNotification
		// uses it as soon as a broadcast arrives.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		adapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// With five pages, a limit of 4 on each side keeps every tab's fragment alive instead of
		// rebuilding it when the user switches.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// All tab highlighting goes through here, so switching pages by code or by click
			// updates the bar the same way.
			public void onPageSelected(int num) {
				show(num);
			}
		});
		// show is also called directly, because the listener is not triggered when the pager is
		// already on CUR.
		viewPager.setCurrentItem(CUR);
		show(CUR);
		registerMessageReceiver(); // used for receive msg
	}

	/**
	 * Each of the five icon and label pairs is set on every call, pressed icon and theme colour
	 * for the matching index and the normal ones otherwise. For example, position 2 highlights
	 * only the third tab.
	 */
	private void show(int position) {
		img_home.setImageResource((position == 0) ? R.mipmap.icon_home_press : R.mipmap.icon_home);
		txt_home.setTextColor(getResources().getColor((position == 0) ? R.color.theme_color : R.color.second_txt_color));
		img_category.setImageResource((position == 1) ? R.mipmap.icon_alarm_press : R.mipmap.icon_alarm);
		txt_category.setTextColor(getResources().getColor((position == 1) ? R.color.theme_color : R.color.second_txt_color));
		img_shopcart.setImageResource((position == 2) ? R.mipmap.icon_love_press : R.mipmap.icon_love);
		txt_shopcart.setTextColor(getResources().getColor((position == 2) ? R.color.theme_color : R.color.second_txt_color));
		img_self.setImageResource((position == 3) ? R.mipmap.icon_mine_press : R.mipmap.icon_mine);
		txt_self.setTextColor(getResources().getColor((position == 3) ? R.color.theme_color : R.color.second_txt_color));
		img_more.setImageResource((position == 4) ? R.mipmap.icon_more_press : R.mipmap.icon_more);
		txt_more.setTextColor(getResources().getColor((position == 4) ? R.color.theme_color : R.color.second_txt_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_page:
			requestIndex();
			CUR = 0;
			viewPager.setCurrentItem(0);
			break;
		case R.id.category_page:
			requestIndex();
			CUR = 1;
			viewPager.setCurrentItem(1);
			break;
		case R.id.shopcart_page:
			// The third tab opens only when UserInfos has a saved account; otherwise the user goes
			// to LoginActivity and the current tab stays.
			if (UserInfos.getInstance().isExist()) {
				requestIndex();
				CUR = 2;
				viewPager.setCurrentItem(2);
			} else {
				Intent i = new Intent();
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.self_page:
			requestIndex();
			CUR = 3;
			viewPager.setCurrentItem(3);
			break;
		case R.id.more_page:
			// The fifth tab does not change the page or CUR; it only shows a popup anchored to the
			// tab itself.
			requestIndex();
			PopWindow popWindow = new PopWindow(this);
			popWindow.showPopupWindow(findViewById(R.id.more_page));
			break;
		}
	}

	// for receive message broadcasts
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.jianghu.baocms.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TAG = "tag";
	public static final String KEY_MESSAGE = "message";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Highest system priority lets this receiver run before lower-priority receivers of the
		// same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because onReceive is the only guard inside the receiver.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				sendNotification();
			}
		}
	}

	NotificationManager manager;

	@SuppressWarnings("deprecation")
	private void sendNotification() {
		// The extra is a site-relative path that MessageActivity appends to its base address.
		Intent intent = new Intent(getApplication(), MessageActivity.class);
		intent.putExtra("url", "/mcenter/message/index.html");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras on each notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker("新消息来啦");
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setContentTitle("您有新订单");
		builder.setContentIntent(contentIntent);
		// The fixed id 1 makes each new message replace the previous notification rather than
		// stack a new one.
		manager.notify(1, builder.build());
	}

	/**
	 * Stopping BaoCmsService here and in onBackPressed ends the service that LoginActivity starts
	 * after a successful login.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent i = new Intent();
		i.setClass(this, BaoCmsService.class);
		stopService(i);
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onBackPressed() {

		long temp = System.currentTimeMillis();
		// Exit needs two presses within two seconds. For example, a press at 10000 ms shows the
		// toast; a second at 11500 ms (gap 1500) exits; a second at 12500 ms (gap 2500) only shows
		// the toast again and restarts the window.
		if (time == 0 || ((temp - time) > 2000)) {
			time = temp;
			Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent();
			i.setClass(this, BaoCmsService.class);
			stopService(i);
			finish();

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checks run in order, so the tag match wins over goMine, and goMine wins over goQiangGou.
		// The two boolean flags are cleared after use so a later intent does not repeat the jump.
		if (Global.tag.equals("mcenter")) {
			CUR = 3;
			// show is called here as well because the listener does not fire when the pager is
			// already on tab 3.
			show(CUR);
			viewPager.setCurrentItem(3);
		} else if (Global.goMine) {
			CUR = 3;
			viewPager.setCurrentItem(CUR);
			Global.goMine = false;
		} else if (Global.goQiangGou) {
			CUR = 1;
			viewPager.setCurrentItem(CUR);
			Global.goQiangGou = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestIndex();
	}

	private void requestIndex() {
		// Asks the server for footer data for Global.userId; only the unread-message count is
		// used.
		ApiModule.apiService().requestMsg("index", "footer", "appv2", Global.userId, new Callback<JHRepo>() {

			@Override
			public void success(JHRepo jhRepo, Response response) {
				// Unlike the login flow, this fills the cookie store only when it is still empty
				// and never overwrites an existing cookie.
				if (BaoCMSApplication.cookieStore == null) {
					BaoCMSApplication.cookieStore = Utils.getCookieString(response);
				}
				if (jhRepo.ret == 0) {
					// The badge is hidden for an empty count or one that converts to 0 and shown
					// otherwise. For example, "3" shows "3" and "0" hides the badge.
					if (TextUtils.isEmpty(jhRepo.msg.msg_num)) {
						msg_num.setVisibility(View.GONE);
					} else {
						String msgNum = jhRepo.msg.msg_num;
						if (Utils.toInt(msgNum) == 0) {
							msg_num.setVisibility(View.GONE);
						} else {
							msg_num.setVisibility(View.VISIBLE);
							msg_num.setText(msgNum);
						}
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}
}
