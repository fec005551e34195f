/*
 * A CompoundButton drawn on a switch background, whose white label reads 开 when checked and 关 when
 * not.
 */
package com.elronor.baocms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.elronor.baocms.R;

/**
 * 开关按钮，开为主题色，关为灰色
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.switch_bg);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // The minimum width is 56 dp converted to pixels by the display density, for example 112
        // px at density 2.0.
        setMinWidth((int) (56 * getResources().getDisplayMetrics().density));
        setText(isChecked() ? "开" : "关");
    }

    @Override
    public void setChecked(boolean checked) {
        // Overridden so the label follows every state change, including toggles from clicks, which
        // call setChecked.
        super.setChecked(checked);
        setText(checked ? "开" : "关");
    }
}
