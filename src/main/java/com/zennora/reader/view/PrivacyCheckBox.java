package com.zennora.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zennora.reader.config.PrefConfig;

/**
 * The "I have read and agree to the terms" box of a pay page. It shows only while the user has
 * not agreed yet; the page asks for it to be checked before paying and then stores the consent.
 */
public class PrivacyCheckBox extends CheckBox {

    public PrivacyCheckBox(Context context) {
        this(context, null);
    }

    public PrivacyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("我已阅读并同意《用户协议》和《隐私政策》");
        setVisibility(PrefConfig.isHasAgreeProvancy() ? GONE : VISIBLE);
    }
}
