package com.cytebex.fonebackup.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cytebex.fonebackup.ui.activity.TabActivity;

/**
 * Base of the tab pages: inflates getLayout(), then calls setting() once the view exists.
 * Java so that Kotlin reads the parent both as mParent and getMParent().
 */
public abstract class AppFragment extends Fragment {
    public TabActivity mParent;

    public TabActivity getMParent() {
        return mParent;
    }

    public abstract int getLayout();

    public void setting() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TabActivity) mParent = (TabActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setting();
    }

    /** Observes for as long as this fragment's view lives. */
    public <T> void observe(LiveData<T> liveData, Observer<? super T> action) {
        liveData.observe(getViewLifecycleOwner(), action);
    }
}
