package com.zennora.reader.fragment;

import android.support.v4.app.Fragment;

/**
 * Base class of the app's fragments. A plain BaseFragment shows nothing; MainActivity uses one
 * for a tab whose own fragment is not part of the app yet.
 */
public class BaseFragment extends Fragment {
}
