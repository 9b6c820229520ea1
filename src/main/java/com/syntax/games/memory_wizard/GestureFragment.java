/*
 * Hosts a GestureOverlayView that fills the fragment and loads the gesture library once per
 * fragment instance. Each finished stroke is run through recognize. The best prediction's name is
 * parsed as an int and sent to the listener when its score is above 1.0; otherwise the overlay is
 * cleared for another try. The listener must be set before the first stroke, because
 * onGesturePerformed calls it without a null check.
 */
package com.syntax.games.memory_wizard;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The drawing surface. A drawing is recognised against res/raw/gestures, whose entries are named
 * by symbol index, and a good enough match goes to the listener.
 */
public class GestureFragment extends Fragment implements GestureOverlayView.OnGesturePerformedListener {
    public interface SymbolListener {
        void onSymbolMatched(int symbol);
    }

    private SymbolListener listener;
    private GestureLibrary gestureLibrary;
    private GestureOverlayView gestureView;

    public void setListener(SymbolListener listener) {
        this.listener = listener;
    }

    public void clearGesture() {
        if (gestureView != null) {
            // false clears without the fade animation; the call is skipped before the view exists.
            gestureView.clear(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library survives view recreation, so load runs only once per fragment.
        if (gestureLibrary == null) {
            gestureLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
            gestureLibrary.load();
        }
        gestureView = new GestureOverlayView(getActivity());
        gestureView.addOnGesturePerformedListener(this);
        return gestureView;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        List<Prediction> predictions = gestureLibrary.recognize(gesture);
        if (!predictions.isEmpty() && predictions.get(0).score > 1.0) {
            // recognize returns predictions ordered best first. The entry name must be numeric,
            // otherwise parseInt throws NumberFormatException.
            listener.onSymbolMatched(Integer.parseInt(predictions.get(0).name));
        } else {
            overlay.clear(false);
        }
    }
}
