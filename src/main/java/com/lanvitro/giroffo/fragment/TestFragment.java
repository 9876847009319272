/*
 * Fragment that gives BaseFragment the frg_test layout id and leaves its UI and data setup empty.
 */
package com.lanvitro.giroffo.fragment;

import com.lanvitro.giroffo.R;
import com.lanvitro.giroffo.activity.base.BaseFragment;

public class TestFragment extends BaseFragment {
    @Override
    protected int getUI() {
        return R.layout.frg_test;
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
    }
}
