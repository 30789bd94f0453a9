/*
 * Shows a dialog fragment that offers a charge coupon for one chapter of a book, with "use now"
 * and "give up" buttons. The static show method packs the ids and values into the fragment
 * arguments, attaches the listener directly and shows the fragment. onCreate reads the ids and
 * coupon value back, and onViewCreated fills the title, wires both buttons, sets the night overlay
 * and reports an exposure event. A click on either button dismisses the dialog, but only "use now"
 * reaches the listener's onUse and reports a click event, and dismissal is passed on to the
 * listener's onDismiss.
 */
package com.zennora.reader.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.stat.StatManager;

import org.json.JSONObject;

public class ChargeCouponDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Book id, chapter id and coupon value are copied from the arguments in onCreate, and each
     * stays 0 when there are no arguments.
     */
    private int bookId;
    private int chapterId;
    private int couponValue;
    private CouponListener listener;

    private boolean autoBuy = false;

    /**
     * Each value goes into the arguments bundle under its own key, and onCreate reads back only
     * the book, chapter and coupon entries. The listener is held only in a field, not in the
     * bundle. The method returns the fragment after handing it to the fragment manager under the
     * tag charge_coupon_dialog.
     */
    public static ChargeCouponDialog show(int bookId, int chapterId, int payFixPrice, int couponValue, int autoBuy, @NonNull FragmentManager fragmentManager, @NonNull CouponListener listener) {
        ChargeCouponDialog chargeCouponDialog = new ChargeCouponDialog();
        Bundle args = new Bundle();
        args.putInt("wkwnreader.intent.extra.BOOK_ID", bookId);
        args.putInt("wkwnreader.intent.extra.CHAPTER_ID", chapterId);
        args.putInt("wkwnreader.intent.extra.EXTRA_AUTO_BUY_LOCAL", payFixPrice);
        args.putInt("wkwnreader.intent.extra.EXTRA_COUPON", couponValue);
        args.putInt("wkwnreader.intent.extra.EXTRA_AUTO_BUY", autoBuy);
        chargeCouponDialog.setArguments(args);
        chargeCouponDialog.listener = listener;
        chargeCouponDialog.show(fragmentManager, "charge_coupon_dialog");
        return chargeCouponDialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first for any clicked view, so a give-up click needs no branch
        // of its own. dismissAllowingStateLoss does not throw if the host state was already saved.
        this.dismissAllowingStateLoss();
        if (v.getId() == R.id.tv_use_now && listener != null) {
            // Only when autoBuy is true are addHandledAutoBuyBook and then
            // removeHandledAutoBuyByUser called for this book, before the listener runs.
            if (autoBuy) {
                ReaderSettings.getInstance().addHandledAutoBuyBook(bookId);
                ReaderSettings.getInstance().removeHandledAutoBuyByUser(bookId);
            }
            // The third argument, originCharge, is always 1 from this dialog.
            listener.onUse(bookId, chapterId, 1);

            // Statistics failures are caught and printed, so they cannot undo or interrupt the
            // onUse call that has already run.
            try {
                JSONObject object = new JSONObject();
                object.put("autobuy", 1);
                object.put("chapter_id", chapterId);
                StatManager.getInstance().reportClick(null, "wkr25", "wkr25095", "wkr2509501", bookId, null, System.currentTimeMillis(), -1, object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        Bundle arguments = getArguments();
        if (arguments != null) {
            bookId = arguments.getInt("wkwnreader.intent.extra.BOOK_ID");
            chapterId = arguments.getInt("wkwnreader.intent.extra.CHAPTER_ID");
            couponValue = arguments.getInt("wkwnreader.intent.extra.EXTRA_COUPON");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_charge_incentive_coupon, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title)).setText(String.valueOf(couponValue));
        view.findViewById(com.zalroro.ad.yzz.R.id.tv_give_up).setOnClickListener(this);
        view.findViewById(R.id.tv_use_now).setOnClickListener(this);

        // The night_model view is visible only while ReaderSettings reports night mode enabled.
        View nightModel = view.findViewById(R.id.night_model);
        if (ReaderSettings.getInstance().isNightModeEnabled()) {
            nightModel.setVisibility(View.VISIBLE);
        } else {
            nightModel.setVisibility(View.GONE);
        }

        try {
            JSONObject object = new JSONObject();
            object.put("autobuy", 1);
            object.put("chapter_id", chapterId);
            StatManager.getInstance().reportExposure(null, "wkr25", "wkr25095", "wkr2509501", bookId, null, System.currentTimeMillis(), -1, object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * onUse receives the book and chapter ids plus originCharge. onDismiss comes from the
     * fragment's onDismiss, so it also follows the dismissal made in onClick.
     */
    public interface CouponListener {
        void onUse(int bookId, int chapterId, int originCharge);

        void onDismiss();
    }
}
