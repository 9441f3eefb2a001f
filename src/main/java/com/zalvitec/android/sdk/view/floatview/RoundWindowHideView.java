package com.zalvitec.android.sdk.view.floatview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalvitec.android.sdk.view.floatwindow.FloatWindowManager;
import com.zalvitec.android.sdk.view.floatwindow.ResourceUtil;

/**
 * The tab left at the screen's edge once the floating icon has slid out; a tap brings the icon
 * back.
 */
public class RoundWindowHideView extends ImageView {

    public RoundWindowHideView(final Context context) {
        super(context);
        setImageResource(ResourceUtil.getResourceId(context, "drawable", "hw_float_hide"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.getInstance().showSmallView(context);
                FloatWindowManager.getInstance().removeHideView(context);
            }
        });
    }

    public void setVisibilityState(int state) {
        setVisibility(state);
    }
}
