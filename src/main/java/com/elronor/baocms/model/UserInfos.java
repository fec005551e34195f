/*
 * Works like BaoCmsInfo, a one-entry Hawk store, but uses its own key, so the two records never
 * overwrite each other. BaoCmsPay loads it to get the token, and loadAccount returns null when
 * nothing has been saved.
 */
package com.elronor.baocms.model;

import com.orhanobut.hawk.Hawk;

public class UserInfos {
    private static final String KEY_USERMSG = "baocms_usermsg";


   private static UserInfos instance = null;


    public static UserInfos getInstance() {

        if (instance == null) {

            instance = new UserInfos();

        }
        return instance;

    }
    public UserInfos() {
    }
    // 存贮数据
    public void saveAccount(MsgInfos storage) {
        Hawk.put(KEY_USERMSG, storage);
    }

    // 获取数据
    public MsgInfos loadAccount() {
        MsgInfos account = Hawk.get(KEY_USERMSG);
        return account;
    }

    // 清除数据
    public void clearAccount() {
        Hawk.delete(KEY_USERMSG);
    }

    // 数据是否存在
    public boolean isExist() {
        return loadAccount() != null;
    }

}
