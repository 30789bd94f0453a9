/*
 * Builds, in code, a scrolling dialog that shows the next level and how much grow value is still
 * missing, followed by a section of level benefits and a section of daily benefits. The static
 * show method is the entry point: it sets the fields and copies the given lists before the
 * fragment is shown, and onCreateView then reads them to build the rows. Tapping a row dismisses
 * the dialog first and then passes that benefit's type to the listener, if one is set.
 */
package com.zennora.reader.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennora.reader.mvp.model.RespBean.UserLevelRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The benefits of the next level: the grow value still needed, then the level benefits and the
 * daily benefits; tapping a benefit tells the listener its type.
 */
public class LevelBenefitsDialog extends BaseLevelDialog {
    private int currentLevel;
    private int currentGrowValue;
    private int nextLevelGrowValue;
    /**
     * Filled by addAll from the caller's lists in show, so a null list leaves an empty section
     * that addSection skips.
     */
    private final List<UserLevelRespBean.DataBean.BenefitBean> levelBenefits = new ArrayList<>();
    private final List<UserLevelRespBean.DataBean.BenefitBean> dailyBenefits = new ArrayList<>();
    private OnBenefitSelectedListener listener;

    /** Told the type of the benefit tapped. */
    public interface OnBenefitSelectedListener {
        void onSelected(int benefitType);
    }

    public static void show(FragmentManager manager, int currentLevel, int currentGrowValue, int nextLevelGrowValue,
                            List<UserLevelRespBean.DataBean.BenefitBean> level,
                            List<UserLevelRespBean.DataBean.BenefitBean> daily, OnBenefitSelectedListener listener) {
        LevelBenefitsDialog dialog = new LevelBenefitsDialog();
        dialog.currentLevel = currentLevel;
        dialog.currentGrowValue = currentGrowValue;
        dialog.nextLevelGrowValue = nextLevelGrowValue;
        if (level != null) {
            dialog.levelBenefits.addAll(level);
        }
        if (daily != null) {
            dialog.dailyBenefits.addAll(daily);
        }
        dialog.listener = listener;
        dialog.show(manager, "level_benefits_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = padding();
        LinearLayout list = newPanel(inflater.getContext());
        TextView title = new TextView(inflater.getContext());
        // The title names the level after currentLevel and the grow value left, floored at zero:
        // level 3 with 1200 of 1500 gives LV4 and 300, while 1600 of 1500 shows 0 instead of -100.
        title.setText("LV" + (currentLevel + 1) + "  还需" + Math.max(0, nextLevelGrowValue - currentGrowValue) + "成长值");
        list.addView(title);
        addSection(list, "等级福利", levelBenefits, padding);
        addSection(list, "每日福利", dailyBenefits, padding);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(list);
        return scroll;
    }

    private void addSection(LinearLayout list, String name, List<UserLevelRespBean.DataBean.BenefitBean> benefits, int padding) {
        // An empty list adds neither a header nor rows, so no heading appears with nothing under
        // it.
        if (benefits.isEmpty()) {
            return;
        }
        TextView header = new TextView(list.getContext());
        header.setText(name);
        header.setPadding(0, padding, 0, padding / 2);
        list.addView(header);
        for (final UserLevelRespBean.DataBean.BenefitBean benefit : benefits) {
            TextView row = new TextView(list.getContext());
            // A benefit with no description shows its name alone; otherwise the name and
            // description are joined by two spaces.
            row.setText(benefit.desc == null ? benefit.name : benefit.name + "  " + benefit.desc);
            row.setPadding(0, padding / 2, 0, padding / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so whatever the listener opens comes
                    // after this dialog is already closing.
                    dismiss();
                    if (listener != null) {
                        listener.onSelected(benefit.type);
                    }
                }
            });
            list.addView(row);
        }
    }
}
