package com.zennora.reader.mvp.presenter.video;

import android.content.DialogInterface;

/** Told the answer to a "watch a video?" dialog: confirmed (auto when its countdown ran out) or cancelled. */
public interface VideoAskListener {
    void onConfirm(DialogInterface dialog, boolean auto);

    void onCancel(DialogInterface dialog);
}
