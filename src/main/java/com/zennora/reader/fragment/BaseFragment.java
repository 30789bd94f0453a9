package com.zennora.reader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zennora.reader.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base class of the app's fragments. A plain BaseFragment shows nothing; MainActivity uses one
 * for a tab whose own fragment is not part of the app yet.
 */
public class BaseFragment extends Fragment {

    /** Fragments that have @Subscribe methods are registered on EventBus while they exist. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasSubscribers() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** The external source id the fragment's statistics are reported under: its activity's. */
    protected String getPageName() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).extSourceId() : null;
    }

    /** The page code the fragment's statistics events are reported under, null when none. */
    protected String getPageId() {
        return null;
    }

    /** The query reported with the fragment's statistics events, null when none. */
    protected String query() {
        return null;
    }

    /** The book the fragment shows, -1 when none. */
    protected int getBookId() {
        return -1;
    }

    /** The fragment's name in logs and statistics. */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    /** True when the fragment's page views are reported under its page code. */
    protected boolean shouldReportPage() {
        return false;
    }

    /** True once the fragment has left its activity or the activity is finishing. */
    protected boolean isPageDestroyed() {
        return !isAdded() || getActivity().isFinishing();
    }
}
