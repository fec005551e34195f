/*
 * On each broadcast it receives, it asks the server with the token from Global whether a reminder
 * is pending. If the reply is ret 0 with msg "1", it sends a local MESSAGE_RECEIVED broadcast. The
 * Context passed to onReceive is kept in a field so that the asynchronous callback can still send
 * that broadcast later.
 */
package com.elronor.baocms.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaoCmsBroadcastReceiver extends BroadcastReceiver {
    String new_order;
    String cui_order;
    String dataline;
    boolean isFirst = true;
    /*定义context上下文*/
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context =context;

                requestRemind();


    }

    private void sendMessage(Context context) {


       // Only receivers whose intent filter names this exact action string get the broadcast, so
       // renaming it on one side stops delivery.
       Intent msgIntent = new Intent("com.jianghu.baocms.MESSAGE_RECEIVED_ACTION");
        context.sendBroadcast(msgIntent);
    }
    private void requestRemind() {
        ApiModule.apiService().requestRemind("index", "msg","appv2", Global.token,new Callback<LoginRepo>() {

            @Override
            public void success(LoginRepo jhRepo, Response response) {
                if (BaoCMSApplication.cookieStore != null) {

                    // The login cookie from this response replaces the stored cookie, but only
                    // when a cookie is already held.
                    BaoCMSApplication.cookieStore = Utils.getLoginCookieString(response);

                }
               // Both conditions must hold: for example, ret 0 with msg "0" sends nothing.
               if (jhRepo.ret==0&&jhRepo.msg.equals("1")){

                  sendMessage(context);
               }


            }

            @Override
            public void failure(RetrofitError error) {


            }
        });

    }


}
