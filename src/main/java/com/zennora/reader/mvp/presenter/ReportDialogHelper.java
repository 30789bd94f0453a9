/*
 * Shows one of three report dialogs, chosen by the dialog type from UserUtils, and sends show and
 * click statistics through StatManager with the ext source id, page code and query of the report
 * model. These values are empty strings when the model is null. On a type-6 dialog, the first and
 * second options set the user's sex to 1 and 2. clickIntoStone with 1 or 2 does the same. Each of
 * these writes the sex to User, ChargePresenter and ReaderSettings. The dismiss callback receives
 * the page code given to showDialog.
 */
package com.zennora.reader.mvp.presenter;

import android.app.Activity;

import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.config.ReaderSettings;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.DefaultReportDialog;
import com.zennora.reader.dialog.ReportDialogListener;
import com.zennora.reader.dialog.SpecialReportDialog;
import com.zennora.reader.dialog.TypedReportDialog;
import com.zennora.reader.params.StatParams;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.LogUtil;
import com.zennora.reader.util.UserUtils;

public class ReportDialogHelper {

    /**
     * Written by showDialog before the dialog appears. The listener callbacks read this field, so
     * they see the type of the most recently shown dialog.
     */
    private int type;
    private final ReportBaseModel reportModel;

    public ReportDialogHelper(ReportBaseModel reportModel) {
        this.reportModel = reportModel;
    }

    private void showDefaultDialog(Activity activity, ReportDialogListener dialogListener) {
        DefaultReportDialog dialog = new DefaultReportDialog(activity);
        dialog.setDialogListener(dialogListener);
        dialog.show();
    }

    private void showTypedDialog(Activity activity, ReportDialogListener dialogListener, int type) {
        TypedReportDialog dialog = new TypedReportDialog(activity, type);
        dialog.setDialogListener(dialogListener);
        dialog.show();
    }

    private void showSpecialDialog(Activity activity, ReportDialogListener dialogListener) {
        SpecialReportDialog dialog = new SpecialReportDialog(activity);
        dialog.setDialogListener(dialogListener);
        dialog.show();
    }

    public String getExtSourceId() {
        if (reportModel == null) {
            return "";
        }
        return reportModel.getExtsourceid();
    }

    public String getPageCode() {
        if (reportModel == null) {
            return "";
        }
        return reportModel.getPagecode();
    }

    public void showDialog(Activity activity, String pageCode, DismissCallback callback) {
        // With no activity, no dialog is shown, no statistic is sent and the dismiss callback is
        // never called.
        if (activity == null) {
            return;
        }
        ReportDialogListener dialogListener = new ReportDialogListener() {
            @Override
            public void onFirstOptionClick() {
                // Only type 6 acts on the first option: it logs the click and sets sex 1 in all
                // three places. Other types ignore the click.
                if (type == 6) {
                    StatParams params = new StatParams();
                    params.put("type", type);
                    StatManager.getInstance().onClick(getExtSourceId(),getPageCode(),"wkr1039","wkr103903",-1,query(),System.currentTimeMillis(),-1,params);
                    User.getInstance().setSex(1);
                    ChargePresenter.getInstance().changeSex(1,"BookshelfFragment");
                    ReaderSettings.getInstance().setSexChosen(true);
                }
            }

            @Override
            public void onDialogClick() {
                StatParams params = new StatParams();
                params.put("type", type);
                params.put("fromPageCode", pageCode);
                StatManager.getInstance().onClick(getExtSourceId(),getPageCode(),"wkr1039","wkr103902",-1,query(),System.currentTimeMillis(),-1,params);
            }

            @Override
            public void onSecondOptionClick() {
                // Mirrors onFirstOptionClick for type 6, but with sex 2 and its own item code.
                if (type == 6) {
                    StatParams params = new StatParams();
                    params.put("type", type);
                    StatManager.getInstance().onClick(getExtSourceId(),getPageCode(),"wkr1039","wkr103904",-1,query(),System.currentTimeMillis(),-1,params);
                    User.getInstance().setSex(2);
                    ChargePresenter.getInstance().changeSex(2,"BookshelfFragment");
                    ReaderSettings.getInstance().setSexChosen(true);
                }
            }

            @Override
            public void clickIntoStone(int sex) {
                LogUtil.debug("jdoe", "clickIntoStone-->" + sex);
                // A sex other than 1 or 2 changes nothing but is still logged below.
                if (sex == 1) {
                    User.getInstance().setSex(1);
                    ChargePresenter.getInstance().changeSex(1,"BookshelfFragment");
                    ReaderSettings.getInstance().setSexChosen(true);
                } else if (sex == 2) {
                    User.getInstance().setSex(2);
                    ChargePresenter.getInstance().changeSex(2,"BookshelfFragment");
                    ReaderSettings.getInstance().setSexChosen(true);
                }
                StatParams statParams = StatParams.create();
                // The sex is read after the update, so the statistic holds the new value when 1 or
                // 2 was passed, and the old one otherwise.
                statParams.put("sex", User.getInstance().getSex());
                statParams.put("type", type);
                statParams.put("fromPageCode", pageCode);
                StatManager.getInstance().onClick(getExtSourceId(),getPageCode(),"wkr1039","wkr103905",-1,query(),System.currentTimeMillis(),-1,statParams);
            }

            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss(pageCode);
                }
            }
        };
        // This local variable shadows the field, but the listener above cannot see it because it
        // is declared later. That is why the value is copied into the field before any dialog is
        // shown.
        int type = UserUtils.getDialogType();
        this.type = type;
        // Type 3 opens the special dialog, types 5 and 6 open the typed dialog with that type, and
        // any other value opens the default dialog.
        if (type == 3) {
            showSpecialDialog(activity, dialogListener);
        } else if (type == 5 || type == 6) {
            showTypedDialog(activity, dialogListener, type);
        } else {
            showDefaultDialog(activity, dialogListener);
        }

        // The show statistic is sent after the dialog is shown and records the type that chose it
        // and the caller's page code.
        StatParams statParams = new StatParams();
        statParams.put("type", type);
        statParams.put("fromPageCode", pageCode);
        StatManager.getInstance().onShow(getExtSourceId(),getPageCode(),"wkr1039","wkr103901",-1,query(),System.currentTimeMillis(),-1,statParams);
    }

    public interface DismissCallback {
        public void onDismiss(String pageCode);
    }

    /**
     * Returns an empty string when no report model was given, like the other two getters.
     */
    public String query()
    {
        if (reportModel == null) {
            return "";
        }
        return reportModel.getQuery();
    }
}
