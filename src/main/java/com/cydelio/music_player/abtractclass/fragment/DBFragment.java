/*
 * Base fragment that asks the subclass to inflate its layout and keeps the result in mRootView.
 * Once the view exists, it calls findView so that subclasses can look up their child views from
 * that root.
 */
package com.cydelio.music_player.abtractclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that inflates its layout into mRootView, then finds its views.
 */
public abstract class DBFragment extends Fragment {

    protected View mRootView;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findView();

    public abstract void notifyData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the view returned here, so it is the same view later passed to
        // onViewCreated.
        mRootView = onInflateLayout(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
    }
}
