/*
 * Creates a bare ImageView as its view and lets the owner swap the image by resource id.
 */
package com.syntax.games.memory_wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one symbol image.
 */
public class SymbolFragment extends Fragment {
    private ImageView symbolView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        symbolView = new ImageView(getActivity());
        return symbolView;
    }

    public void setSymbol(int resId) {
        // symbolView is set only in onCreateView, so calling this before the view exists throws
        // NullPointerException.
        symbolView.setImageResource(resId);
    }
}
