/*
 * A focusable drop-down menu with two entries: one starts MessageActivity with the message-centre
 * path as its url extra, the other starts SetActivity. The constructor inflates the layout and
 * wires both entries to this window's own onClick. showPopupWindow toggles the window under an
 * anchor view, and each click starts its activity and then dismisses the window.
 */
package com.elronor.baocms.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elronor.baocms.R;
import com.elronor.baocms.activity.MessageActivity;
import com.elronor.baocms.activity.SetActivity;

/**
 * 底部"更多"弹出的菜单：消息中心、设置
 */
public class PopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept so that onClick can start activities after the constructor has returned.
     */
    private Activity context;

    public PopWindow(Activity context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // Setting a background, together with setOutsideTouchable, lets a touch outside the window
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.pop_message).setOnClickListener(this);
        getContentView().findViewById(R.id.pop_set).setOnClickListener(this);
    }

    /**
     * A call while the window is showing closes it rather than showing it a second time.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.pop_message:
                i.setClass(context, MessageActivity.class);
                i.putExtra("url", "/mcenter/message/index.html");
                break;
            case R.id.pop_set:
                i.setClass(context, SetActivity.class);
                break;
        }
        context.startActivity(i);
        dismiss();
    }
}
