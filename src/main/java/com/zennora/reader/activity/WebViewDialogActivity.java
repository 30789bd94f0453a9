/*
 * Shows the inherited web page in a box whose width and height are percentages of the screen,
 * taken from intent extras. It hides two inherited views and, on API 21 and above, clips the box
 * to corners rounded by 16dp.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.novel.reader.lian.R;
import com.zennora.reader.util.DensityUtil;

public class WebViewDialogActivity extends WebViewActivity {
    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        int ww = DensityUtil.getScreenWidth(this);
        int wh = DensityUtil.getScreenHeight(this);
        int wW = intent.getIntExtra("wkwnreader.intent.action.width", 80);
        int wH = intent.getIntExtra("wkwnreader.intent.action.height", 60);
        RelativeLayout rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        // Each percentage must be 1 to 99; any other value, including 0 and 100, falls back to 80
        // for width and 60 for height.
        if (wW <= 0 || wW >= 100) {
            wW = 80;
        }
        if (wH <= 0 || wH >= 100) {
            wH = 60;
        }
        // Multiplies before dividing so integer division keeps precision: 1080px at 80 percent
        // gives 86400 / 100 = 864px.
        rl_content.getLayoutParams().width = ww * wW / 100;
        rl_content.getLayoutParams().height = wh * wH / 100;
        readView2.setVisibility(View.GONE);
        animatorSet.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rl_content.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is taken from the view's current size, so the corners follow the
                    // box after layout.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dp2px(16.0f));
                }
            });
            rl_content.setClipToOutline(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
