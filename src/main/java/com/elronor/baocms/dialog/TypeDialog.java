/*
 * Dialog listing the four search types; tapping one reports that type's label and path to the
 * listener and closes the dialog.
 */
package com.elronor.baocms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elronor.baocms.R;

/**
 * 搜索类型选择
 */
public class TypeDialog extends Dialog {

    private static final String[] TYPES = {"商家", "团购", "生活", "商城"};
    /**
     * Parallel to TYPES: the same index pairs a label with its path, so both arrays must keep
     * equal length and order.
     */
    private static final String[] URLS = {"shop/index", "tuan/index", "life/index", "mall/index"};

    public interface OnTypeDialogListener {
        void Type(String type, String url);
    }

    public TypeDialog(Context context, int theme, final OnTypeDialogListener listener) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < TYPES.length; i++) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.adapter_text, layout, false);
            row.setText(TYPES[i]);
            // Copied into a final variable so each listener keeps its own row index; tapping the
            // second row reports 团购 with tuan/index.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.Type(TYPES[index], URLS[index]);
                    dismiss();
                }
            });
            layout.addView(row);
        }
        setContentView(layout);
    }
}
