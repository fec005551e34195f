/*
 * Member-center version of the favorites page: it uses the same WebView and bridge with another
 * path, and sets Global.goMine before opening login.
 */
package com.elronor.baocms.fragment;

import com.elronor.baocms.utils.Global;

/**
 * 个人中心：网站的会员中心页，登录后回到本页
 */
public class MineFragment extends LoveFragment {

    @Override
    protected String getUrl() {
        return "/mcenter/index.html";
    }

    @Override
    protected void goLogin() {
        Global.goMine = true;
        super.goLogin();
    }
}
