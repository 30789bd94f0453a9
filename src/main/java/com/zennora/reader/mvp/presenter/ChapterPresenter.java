package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.mvp.model.RespBean.GainVoucherRespBean;
import com.zennora.reader.mvp.model.RespBean.VoucherListByFieldRespBean;
import com.zennora.reader.network.service.ChargeService;

import org.greenrobot.eventbus.EventBus;

/**
 * Requests about buying a book's chapters; the replies are posted on EventBus with the caller's
 * tag.
 */
public class ChapterPresenter {
    private static final ChapterPresenter instance = new ChapterPresenter();

    private ChapterPresenter() {
    }

    public static ChapterPresenter getInstance() {
        return instance;
    }

    /**
     * Asks for the user's vouchers usable for this kind of purchase (field, 2 for a whole book) of
     * the book; the VoucherListByFieldRespBean is posted with tag.
     */
    public void requestVoucherList(final String tag, final int field, final int bookId) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                VoucherListByFieldRespBean resp = ChargeService.getInstance().getVoucherListByField(field, bookId);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }


    /**
     * Takes the voucher (its kind voucherId) offered with the book (field 1: the detail page's
     * offer); the GainVoucherRespBean is posted with tag.
     */
    public void gainVoucher(final String tag, final String voucherId, final int bookId, final int field) {
        WKRApplication.get().getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                GainVoucherRespBean resp = ChargeService.getInstance().gainVoucher(voucherId, bookId, field);
                resp.setTag(tag);
                EventBus.getDefault().post(resp);
            }
        });
    }
}
