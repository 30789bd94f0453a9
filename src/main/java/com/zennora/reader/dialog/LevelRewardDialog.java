/*
 * Shows a centred panel that explains one level benefit, with a button that only dismisses it. The
 * benefit type is kept in the fragment's arguments Bundle rather than in a field, and onCreateView
 * reads it back from there.
 */
package com.zennora.reader.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novel.reader.lian.R;

/**
 * Explains a level benefit by its type (1 vouchers, 2 sign-in bonus, 3 reward video, 4 lottery
 * draw); the button closes it.
 */
public class LevelRewardDialog extends BaseLevelDialog {
    private static final String ARG_TYPE = "benefit_type";

    public static void show(FragmentManager manager, int benefitType) {
        LevelRewardDialog dialog = new LevelRewardDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the type is still there if the fragment is recreated from saved
        // state.
        args.putInt(ARG_TYPE, benefitType);
        dialog.setArguments(args);
        dialog.show(manager, "level_reward_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = newPanel(inflater.getContext());
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView text = new TextView(inflater.getContext());
        text.setText(describe(getArguments().getInt(ARG_TYPE)));
        text.setPadding(0, 0, 0, padding());
        root.addView(text);
        TextView ok = new TextView(inflater.getContext());
        ok.setText(R.string.ok);
        ok.setTextColor(getResources().getColor(R.color.red_main));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    /**
     * Maps types 1 to 4 to their texts; any other value, including the 0 that getInt gives when
     * the key is missing, falls back to a generic text saying the benefit comes with the upgrade.
     */
    private static String describe(int type) {
        switch (type) {
            case 1:
                return "升级后可领取等级专属书券";
            case 2:
                return "升级后每日签到可获得额外奖励";
            case 3:
                return "升级后每日观看视频可领取书券";
            case 4:
                return "升级后每日可参与一次抽奖";
            default:
                return "升级后即可享受该福利";
        }
    }
}
