package com.example.homeservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.homeservice.R;

/** Written by hand as view binding would generate it for fragment_search.xml. */
public final class FragmentSearchBinding {
    private final View rootView;
    public final EditText service;

    private FragmentSearchBinding(View rootView) {
        this.rootView = rootView;
        this.service = rootView.findViewById(R.id.service);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentSearchBinding(root);
    }
}
