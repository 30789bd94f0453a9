package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.database.model.BookDetailModel;
import com.zennora.reader.util.DensityUtil;

public class ReadAllIntroDialog extends Dialog implements View.OnClickListener {

    private TextView introView;
    private TextView copyrightView;
    private ImageView closeView;

    
    public ReadAllIntroDialog(@NonNull Context context) {
        super(context, R.style.MoreIntroSDialogStyle);
        initView(context);
    }
    
    
    private void initView(Context context) {
        setContentView(R.layout.dialog_read_all_intro);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 90% of the screen width, truncated: a 1080-pixel screen gives 972.
        layoutParams.width = (int)(DensityUtil.getScreenWidth(context)*0.9);
        window.setAttributes(layoutParams);
        copyrightView = window.findViewById(R.id.copyright_tv);
        introView = window.findViewById(R.id.intro_tv);
        closeView = window.findViewById(R.id.close_iv);
        ScrollView scrollView = window.findViewById(R.id.read_metro_sv);
        LinearLayout introLL = window.findViewById(R.id.intro_ll);
        closeView.setOnClickListener(this);
    }

    public void setBookDetail(BookDetailModel bookDetail) {
        // A null model leaves both text views unchanged.
        if (null != bookDetail) {
            introView.setText(bookDetail.description);
            String temp = getContext().getResources().getString(R.string.copyright_style2);
            temp = String.format(temp, bookDetail.provider);
            copyrightView.setText(temp);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the close icon is wired to this listener, so it is the one click handled.
        if (id == R.id.close_iv) {
            dismiss();
        } 
    }
}
