/*
 * Hosts AvatarDialog in a translucent activity that exists only while the dialog is showing.
 * Dismissing the dialog finishes the activity, as does any touch reaching it once the dialog is
 * gone.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.novel.reader.lian.R;
import com.zennora.reader.dialog.AvatarDialog;
import com.zennora.reader.util.LogUtil;

public class EditAvatarHostActivity extends BaseActivity
{
    private static final String TAG = EditAvatarHostActivity.class.getSimpleName();

    private AvatarDialog avatarDialog = null;

    @Override
    protected String getPageCode()
    {
        return null;
    }
    
    @Override
    protected void initContent()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Watch-outside and not-touchable flags are added together with the translucent status
        // bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        showAvatarDialog();
    }

    private void showAvatarDialog()
    {
        avatarDialog = new AvatarDialog(this, new AvatarDialog.ShowCallback() {
            @Override
            public void onShow() {
            }
        });
        avatarDialog.show();
        // The listener is attached after show(), and every dismissal ends the activity.
        avatarDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finishActivity();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A touch with no visible dialog finishes the activity, but the event is still dispatched.
        if (avatarDialog == null || !avatarDialog.isShowing())
        {
            LogUtil.d(TAG, "dispatchTouchEvent dismiss");
            finishActivity();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishActivity()
    {
        finish();
    }

    @Override
    protected boolean isStatEnabled()
    {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.transparent;
    }
}
