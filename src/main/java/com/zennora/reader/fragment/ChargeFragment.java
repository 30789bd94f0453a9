package com.zennora.reader.fragment;

/**
 * The charge page as a fragment (in a tab or sheet). A charge page opened from it is given its
 * class name as new_charge_from_tag, so that page asks for the fragment's charge ways.
 */
public class ChargeFragment extends BaseFragment {
}
