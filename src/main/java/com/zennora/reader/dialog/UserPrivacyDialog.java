/*
 * Shows a privacy consent dialog with two tabs, the privacy policy and the user agreement, plus
 * agree and cancel buttons. onCreate builds the views, titles them with the app name and opens on
 * the policy tab, whose text gets a clickable, underlined link from buildLinkText. Clicking a tab
 * swaps the content text, scrolls it to the top, recolors the tab backgrounds through
 * applyButtonStyles and reports the tab index. Agree and cancel clicks only report the button text
 * to the listener and leave closing the dialog to it. Back presses and outside touches are
 * ignored.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.activity.PolicyWebViewActivity;

public class UserPrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the constructor's context, which is used to read strings and to start the link
     * activity.
     */
    private Context context = null;
    private TextView agreementView;
    private TextView policyView;
    private TextView contentView;
    private ScrollView scrollView;
    private TextView titleView;
    private PrivacyDialogListener listener;

    private View shadeView;
    private LinearLayout containerView;
    private TextView agreeView;
    private TextView cancelView;

    public UserPrivacyDialog(@NonNull Context context) {
        super(context, R.style.IOSDialogStyle);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }



    public UserPrivacyDialog setListener(PrivacyDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancelClick(cancelView.getText().toString());
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener, every click is ignored, including tab switches.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.agreement_url:
                // The agreement text is set without link spans, and the link movement method set
                // for the policy text stays in place.
                contentView.setText(context.getResources().getString(R.string.protocol_url));
                scrollView.scrollTo(0, 0);
                applyButtonStyles(true);
                titleView.setText(String.format(context.getString(R.string.protocol_content_title_tips), context.getResources().getString(com.qq.e.R.string.app_name)));
                // Tab index 2 means the agreement and 0 means the policy.
                listener.onTabSelected(2);
                break;
            case R.id.policy_url:
                // The policy text is two string resources joined in order, and the link text is
                // searched across both.
                String policyUrl = context.getString(R.string.policy_url);
                policyUrl += context.getString(R.string.policy_url2);
                SpannableString spanPolicyUrl = buildLinkText(policyUrl);
                contentView.setText(spanPolicyUrl != null ? spanPolicyUrl : "");
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                scrollView.scrollTo(0, 0);
                applyButtonStyles(false);
                titleView.setText(String.format(context.getString(R.string.privacy_content_title_tips), context.getResources().getString(com.qq.e.R.string.app_name)));
                listener.onTabSelected(0);
                break;
            case R.id.privacy_cancel_new:
                // Neither button dismisses the dialog here, so the listener decides whether it
                // closes.
                listener.onCancelClick(cancelView.getText().toString());
                break;
            case R.id.privacy_agree_new:
                listener.onAgreeClick(agreeView.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_privacy);
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.privacy_dialog_animation);
        }
        agreementView = findViewById(R.id.agreement_url);
        policyView = findViewById(R.id.policy_url);
        contentView = findViewById(R.id.privacy_content_tv);
        scrollView = findViewById(R.id.privacy_content_scroll);

        shadeView = findViewById(R.id.v_shade);
        containerView = findViewById(R.id.ll_privacy_container_new);
        agreeView = findViewById(R.id.privacy_agree_new);
        cancelView = findViewById(R.id.privacy_cancel_new);

        // Any failure while switching dash_view to a software layer, such as the view being
        // absent, is printed and does not stop the rest of setup.
        try{
            findViewById(R.id.dash_view).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        

        TextView headerTitle2View = findViewById(R.id.privacy_header_tv);
        titleView = findViewById(R.id.privacy_content_title_tv);

        agreeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        policyView.setOnClickListener(this);

        scrollView.setVisibility(View.VISIBLE);
        headerTitle2View.setText(String.format(context.getString(R.string.privacy_header_tips), context.getResources().getString(com.qq.e.R.string.app_name)));
        titleView.setText(String.format(context.getString(R.string.privacy_content_title_tips), context.getResources().getString(com.qq.e.R.string.app_name)));

        String policyUrl = context.getString(R.string.policy_url);
        policyUrl += context.getString(R.string.policy_url2);
        SpannableString spanPolicyUrl = buildLinkText(policyUrl);
        contentView.setText(spanPolicyUrl);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        containerView.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);

        // Together with the empty onBackPressed, this keeps the dialog open until the listener
        // acts.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        applyButtonStyles(false);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Left empty so the back key neither closes nor cancels the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Marks the first occurrence of the sdk_link text, formatted with the app name, as underlined,
     * blue and clickable. If that text is absent, the string comes back with no spans. For
     * example, a 10-character key found at index 42 gets all three spans over 42 to 52, end
     * exclusive.
     */
    private SpannableString buildLinkText(String content) {
        SpannableString spanContent = new SpannableString(content);
        String key = String.format(context.getResources().getString(R.string.sdk_link), context.getResources().getString(com.qq.e.R.string.app_name));
        int index = content.indexOf(key);
        if (index == -1) {
            return spanContent;
        }
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spanContent.setSpan(underlineSpan, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan licenseSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens PolicyWebViewActivity with a fixed page address in the WEBVIEW_URL extra.
                Intent intent = new Intent(context, PolicyWebViewActivity.class);
                intent.putExtra("wkwnreader.intent.extra.WEBVIEW_URL", "https://web.novel.example/static/read/i/sdk_girl.html");
                context.startActivity(intent);
            }
        };
        spanContent.setSpan(licenseSpan, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
        spanContent.setSpan(foregroundColorSpan, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanContent;
    }
    /**
     * The selected tab gets white_main and the other tab gets gray_f4: true colors the agreement
     * white, false colors the policy white. Both backgrounds must be GradientDrawable instances or
     * the cast throws, while a null background is skipped.
     */
    private void applyButtonStyles(boolean isAgreement) {
        GradientDrawable agreementGd = (GradientDrawable) agreementView.getBackground();
        if (null != agreementGd) {
            agreementGd.setColor(context.getResources().getColor(isAgreement ? R.color.white_main : R.color.gray_f4));
        }
        GradientDrawable policyUrl = (GradientDrawable) policyView.getBackground();
        if (null != policyUrl) {
            policyUrl.setColor(context.getResources().getColor(isAgreement ? R.color.gray_f4 : R.color.white_main));
        }
    }
    

    /**
     * onCancelClick and onAgreeClick receive the button's current label, and onTabSelected
     * receives 2 for the agreement or 0 for the policy.
     */
    public interface PrivacyDialogListener {

        void onCancelClick(String cancelText);

        void onAgreeClick(String confirmText);

        void onTabSelected(int index);

    }
}
