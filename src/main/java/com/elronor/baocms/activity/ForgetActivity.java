/*
 * Reuses the registration form and its validation, changing only the title and the submit call;
 * submit requests a new password and closes the screen when the server returns ret 0.
 */
package com.elronor.baocms.activity;

import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.utils.ApiModule;

/**
 * 忘记密码：用短信验证码设置新密码
 */
public class ForgetActivity extends RegisterActivity {

	@Override
	protected String getTitleText() {
		return "忘记密码";
	}

	@Override
	protected void submit(String account, String code, String password) {
		ApiModule.apiService().requestNewPassword("index", "newpassword", "appv2", account, code, password, new RepoCallback() {
			@Override
			protected void onOk(LoginRepo repo) {
				finish();
			}
		});
	}
}
