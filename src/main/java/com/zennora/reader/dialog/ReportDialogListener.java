package com.zennora.reader.dialog;

/** What the report (sex/preference) dialogs tell their helper. */
public interface ReportDialogListener {
    void onFirstOptionClick();

    void onDialogClick();

    void onSecondOptionClick();

    /** The user picked the books they like: 1 boys, 2 girls. */
    void clickIntoStone(int sex);

    void onDismiss();
}
