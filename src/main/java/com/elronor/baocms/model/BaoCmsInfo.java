/*
 * Keeps one MsgInfos record in Hawk storage under a single fixed key, reached through a lazily
 * created shared instance. Save, load, clear and the existence check all act on that one entry, so
 * each save replaces the previous record.
 */
package com.elronor.baocms.model;

import com.orhanobut.hawk.Hawk;

public class BaoCmsInfo {
    private static final String KEY_BAOCMS = "baocms_index";


   private static BaoCmsInfo instance = null;


    public static BaoCmsInfo getInstance() {

        if (instance == null) {

            instance = new BaoCmsInfo();

        }
        return instance;

    }
    public BaoCmsInfo() {
    }
    // 存贮数据
    public void saveAccount(MsgInfos storage) {
        Hawk.put(KEY_BAOCMS, storage);
    }

    // 获取数据
    public MsgInfos loadAccount() {
        MsgInfos account = Hawk.get(KEY_BAOCMS);
        return account;
    }

    // 清除数据
    public void clearAccount() {
        Hawk.delete(KEY_BAOCMS);
    }

    // 数据是否存在
    public boolean isExist() {
        // Existence is read from the stored value, so a missing key and a stored null both count
        // as absent.
        return loadAccount() != null;
    }


}
