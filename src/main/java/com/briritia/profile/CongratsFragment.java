/*
 * Shows the post-signup screen: a spinning circle and a greeting built from the stored user name.
 * Pressing its button logs a tracker event and asks the host activity to refresh. The host must
 * implement Refreshable; onAttach captures it and onDetach releases it. The button's click
 * listener is attached only between onResume and onPause, so taps while paused do nothing.
 */
package com.briritia.profile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.callbacks.Refreshable;
import com.briritia.fragments.BririTiaFragment;

/**
 *
 * A fragment showing users a congratulatory message upon their successful
 * account registration.
 *
 */
public class CongratsFragment extends BririTiaFragment implements View.OnClickListener {

    private Refreshable listener;

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);

        try {

            // The cast is the only check that the host activity fits; a host that doesn't
            // implement Refreshable fails here, at attach time.
            listener = (Refreshable) activity;

        } catch (final ClassCastException e) {

            // The exception is rethrown with the activity named, so the wrong host shows up in the
            // stack trace.
            throw new ClassCastException(activity.toString() +
                    " must implement Refreshable");

        }
    }

    @Override
    public void onClick(final View v) {

        getHostActivity().getTracker().sendEvent("ui_action", "button_press", "signup_complete_play_on", null);

        // The host decides what comes next; this fragment only signals that signup is done.
        listener.refresh();

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {

        View rootView = inflater.inflate(
                R.layout.fragment_congrats_signup, container, false);

        Animation spin =
                AnimationUtils.loadAnimation(getActivity(), R.animator.rotate_clockwise);

        // The loaded rotation would run once; repeating forever keeps the circle turning while the
        // screen is shown.
        spin.setRepeatCount(Animation.INFINITE);

        rootView.findViewById(R.id.outer_circle).startAnimation(spin);

        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE);

        // With no stored name the default is an empty string, so the greeting still formats but
        // without a name.
        String userName = prefs.getString("name", "");

        TextView message = (TextView) rootView.findViewById(R.id.textView1);

        // The message resource is a format string with HTML markup, and the name fills its
        // placeholder before Html.fromHtml renders it.
        message.setText(Html.fromHtml(String.format(getResources().getString(R.string.congrats_message), userName)));


        return rootView;

    }

    @Override
    public void onDetach() {
        // Drops the host reference so the fragment doesn't hold a detached activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // The view still exists while paused, so the listener is removed rather than the view.
        getView().findViewById(R.id.button1).setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        getView().findViewById(R.id.button1).setOnClickListener(this);
        super.onResume();
    }
}
