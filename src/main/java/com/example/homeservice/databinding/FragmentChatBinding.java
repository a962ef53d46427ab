package com.example.homeservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.homeservice.R;

/** Written by hand as view binding would generate it for fragment_chat.xml. */
public final class FragmentChatBinding {
    private final View rootView;

    private FragmentChatBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentChatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentChatBinding(root);
    }
}
