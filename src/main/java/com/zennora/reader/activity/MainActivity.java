package com.zennora.reader.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.bean.ReportBaseModel;
import com.zennora.reader.mvp.presenter.ReportDialogHelper;
import com.zennora.reader.bus.EventDispatcher;
import com.zennora.reader.config.PrefConfig;
import com.zennora.reader.categrory.CategoryTabFragment;
import com.zennora.reader.event.SwitchFragmentEvent;
import com.zennora.reader.fragment.AccountFragment;
import com.zennora.reader.fragment.BaseFragment;
import com.zennora.reader.fragment.BookStoreFragment;
import com.zennora.reader.fragment.BookshelfFragment;
import com.zennora.reader.fragment.SignInFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home page: a bottom tab bar (bookshelf, book store, explore, earn, account, category), each tab
 * hosting a fragment that is shown while its tab is selected. The tab keys are the names that
 * in-app links use for the tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAB_BOOKSHELF = "bookshelf";
    private static final String TAB_BOOKSTORE = "bookstore";
    private static final String TAB_EXPLORE = "discovery";
    private static final String TAB_EARN = "earnonline";
    private static final String TAB_ACCOUNT = "account";
    private static final String TAB_CATEGORY = "category";

    private static final String[] TABS = {TAB_BOOKSHELF, TAB_BOOKSTORE, TAB_EXPLORE, TAB_EARN, TAB_ACCOUNT, TAB_CATEGORY};
    private static final int[] TAB_VIEW_IDS = {R.id.tab_bookshelf, R.id.tab_bookstore, R.id.tab_explore,
            R.id.tab_earn, R.id.tab_account, R.id.tab_category};

    private TextView[] tabViews = new TextView[TABS.length];
    private View accountBadge;
    private int currentTab = -1;
    private boolean sexChooserShowing;

    @Override
    protected String getPageCode() {
        return "wkr1";
    }

    @Override
    protected void initContent() {
        WKRApplication.get().setMainActivityCreated(true);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TABS.length; i++) {
            tabViews[i] = findViewById(TAB_VIEW_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        accountBadge = findViewById(R.id.tab_account_badge);
        selectTab(0);
        updateAccountTabBadge();
        SwitchFragmentEvent pending = EventDispatcher.getInstance().take(SwitchFragmentEvent.class);
        if (pending != null) {
            onSwitchFragment(pending);
        }
    }

    /**
     * Shows the tab an in-app link or page asked for (ActivityNavigator); a name that is not one
     * of the tabs is ignored. The event is also taken from EventDispatcher, where it waits for a
     * MainActivity that is not created yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragment(SwitchFragmentEvent event) {
        EventDispatcher.getInstance().take(SwitchFragmentEvent.class);
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(event.getFragmentName())) {
                selectTab(i);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        WKRApplication.get().setMainActivityCreated(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            if (v.getId() == TAB_VIEW_IDS[i]) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * Shows the tab's fragment and hides the others; a tab's fragment is made the first time
     * the tab is selected and kept under the tag "tab_" + key.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = fm.findFragmentByTag("tab_" + TABS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, createTabFragment(TABS[i]), "tab_" + TABS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabViews[i].setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    /**
     * The fragment a tab hosts. The app's own tab fragments join here as they come in; until
     * then a tab shows a plain empty fragment.
     */
    private Fragment createTabFragment(String tab) {
        if (TAB_CATEGORY.equals(tab)) {
            return new CategoryTabFragment();
        }
        if (TAB_BOOKSHELF.equals(tab)) {
            return new BookshelfFragment();
        }
        if (TAB_BOOKSTORE.equals(tab)) {
            return BookStoreFragment.newInstance(null, null, 0, null);
        }
        if (TAB_EARN.equals(tab)) {
            return new SignInFragment();
        }
        if (TAB_EXPLORE.equals(tab)) {
            return BookStoreFragment.newInstance(null, null, 0, "feed");
        }
        if (TAB_ACCOUNT.equals(tab)) {
            return new AccountFragment();
        }
        return new BaseFragment();
    }

    /** Selects the book store tab; {@code url} is the link that asked for it, null for none. */
    public void selectBookstoreTab(String url) {
        selectTab(1);
    }

    /** Selects the explore tab; {@code url} is the link that asked for it, null for none. */
    public void selectExploreTab(String url) {
        selectTab(2);
    }

    /** Selects the earn tab, as a tap on it does. */
    public void clickEarnTab() {
        selectTab(3);
    }

    /** Called when a list settles: shows the prompt that waits for the user, if any. */
    public void checkPendingPrompt() {
        showNextDialog();
    }

    /** Called when the bookshelf has been loaded: shows the prompt that waited for it, if any. */
    public void onBookshelfUpdated() {
        showNextDialog();
    }

    /**
     * Shows the waiting prompt: the sex chooser, once, to a user who has not chosen yet. Nothing
     * happens while a prompt is showing or the page is closing.
     */
    public void showNextDialog() {
        if (isFinishing() || sexChooserShowing) {
            return;
        }
        if (!PrefConfig.isHasShowSexSelect() && WKRApplication.get().getSexSelectStatus() == 0) {
            PrefConfig.setHasShowSexSelect(true);
            showSexChooser(getPageCode(), "main", 1);
        }
    }

    /**
     * Asks which books the user likes; the answer (1 boys, 2 girls) is stored as the sex
     * selection. {@code pageCode}, {@code source} and {@code from} say where it was opened.
     */
    public void showSexChooser(String pageCode, String source, int from) {
        if (isFinishing()) {
            return;
        }
        sexChooserShowing = true;
        new ReportDialogHelper(new ReportBaseModel("", getPageCode(), "", -1)).showDialog(this, pageCode,
                new ReportDialogHelper.DismissCallback() {
                    @Override
                    public void onDismiss(String pageCode) {
                        sexChooserShowing = false;
                        updateAccountTabBadge();
                    }
                });
    }

    /** The account tab shows a dot while the user has not chosen a sex. */
    public void updateAccountTabBadge() {
        boolean show = WKRApplication.get().getSexSelectStatus() == 0;
        accountBadge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours the status bar with a colour resource; {@code lightStatusBar} gives it dark icons,
     * for a light colour.
     */
    public void updateStatusBar(int colorRes, boolean lightStatusBar) {
        setStatusBarColor(colorRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Same as {@link #updateStatusBar(int, boolean)}, under the name the bookshelf uses. */
    public void setStatusBarTint(int colorRes, boolean lightStatusBar) {
        updateStatusBar(colorRes, lightStatusBar);
    }

    /** The shelf tab, while shown, first closes what it has open (a panel, the expanded banner). */
    @Override
    public void onBackPressed() {
        Fragment shelf = getSupportFragmentManager().findFragmentByTag("tab_" + TAB_BOOKSHELF);
        if (shelf instanceof BookshelfFragment && shelf.isVisible() && ((BookshelfFragment) shelf).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** Closes the home page's popup window before a shelf purchase; the home page shows none yet. */
    public void dismissPopupWindow() {
    }
}
