/*
 * Fills the profile screen once the user reply arrives and runs its entry animations.
 * updateProfile stores the user in the fragment, loads the avatar and up to three recent box-art
 * images, and writes the score, counts and network names. It then dismisses the loading dialog and
 * enables the recent-activity row. Finally it slides the networks panel down from the offset
 * onStart gave it and staggers a swipe-up on the three game images; if a later reply finds the
 * slide still attached, it replays the existing animations instead of building new ones.
 */
package com.briritia.challengers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.model.CheckIn;
import com.briritia.model.User;
import com.briritia.network.ImageLoader;

import java.util.Locale;

class ProfileUserListener extends ApiCallback<User> {

    final ProfileFragment profile;

    ProfileUserListener(ProfileFragment prof) {
        super();
        profile = prof;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        com.crittercism.app.Crittercism.logHandledException(volleyError);
        // loadingDialog is set in onStart before the request goes out, so it exists when an error
        // arrives.
        profile.loadingDialog.dismiss();
    }

    public void updateProfile(User user) {
        profile.user = user;
        profile.getHostActivity().getSupportActionBar().setTitle(profile.user.name);
        // Now load up their avatar.
        profile.imageLoader = new ImageLoader(profile.getResources());
        ImageView image = (ImageView) profile.getView().findViewById(R.id.avatar);
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        // Either the bitmap the view already holds or the default avatar is passed to displayImage
        // with the medium avatar URL; the cast expects any existing drawable to be a
        // BitmapDrawable.
        profile.imageLoader.displayImage(profile.user.getAvatarURL("medium"), image, drawable == null ? BitmapFactory.decodeResource(profile.getResources(), R.drawable.avatar_default) : drawable.getBitmap());
        // Called after user is set, because updateFriendshipButton reads user.friend_status.
        profile.updateFriendshipButton();
        TextView tv_current_score = (TextView) profile.getView().findViewById(R.id.tv_current_score);
        // US grouping turns 1234567 into "1,234,567". The next lines replace the tail of the stub
        // with this text, so a stub of length n keeps its first n - 9 characters. substring needs
        // the score text to be no longer than the stub.
        String score = String.format( Locale.US, "%,d", profile.user.total_score);
        String stub = profile.getString(R.string.nine_zeros);
        tv_current_score.setText(stub.substring(0, stub.length() - score.length()) + score);
        TextView tv_last_checkin = (TextView) profile.getView().findViewById(R.id.tv_last_checkin);
        if ( profile.user.user_checks.size() > 0 ) {
            CheckIn c = profile.user.user_checks.get(0);
            // The same timestamp fills all three format arguments.
            tv_last_checkin.setText(String.format(profile.getString(R.string.last_chekin_in_format), c.created_at, c.created_at, c.created_at) );
        }
        else {
            tv_last_checkin.setText("");
        }
        (((TextView) profile.getView().findViewById(R.id.tv_pwnership_count))).setText(String.format( profile.getString(R.string.triple_zero_format), profile.user.pwnerships.size() ) );
        (((TextView) profile.getView().findViewById(R.id.tv_tokens))).setText(String.format( profile.getString(R.string.triple_zero_format), profile.user.token_count ) );
        (((TextView) profile.getView().findViewById(R.id.tv_friends_count))).setText(String.format( profile.getString(R.string.triple_zero_format), profile.user.friend_count ) );
        // Each network name is upper-cased and set only when present; a missing one leaves the
        // view's existing text.
        if ( profile.user.psn != null ) (((TextView) profile.getView().findViewById(R.id.tv_psn))).setText(profile.user.psn.toUpperCase( Locale.getDefault() ));
        if ( profile.user.xbox != null ) (((TextView) profile.getView().findViewById(R.id.tv_xbox))).setText(profile.user.xbox.toUpperCase( Locale.getDefault() ));
        if ( profile.user.origin != null ) (((TextView) profile.getView().findViewById(R.id.tv_origin))).setText(profile.user.origin.toUpperCase( Locale.getDefault() ));
        if ( profile.user.steam != null ) (((TextView) profile.getView().findViewById(R.id.tv_steam))).setText(profile.user.steam.toUpperCase( Locale.getDefault() ));
        if ( profile.user.gamecenter != null ) (((TextView) profile.getView().findViewById(R.id.tv_gamecenter))).setText(profile.user.gamecenter.toUpperCase( Locale.getDefault() ));
        if ( profile.loadingDialog != null) profile.loadingDialog.dismiss();
        // The recent-activity row becomes clickable only now, since onClick passes user to the
        // host.
        profile.getView().findViewById(R.id.ll_recent).setOnClickListener(profile);
        final LinearLayout ll_networks = ( (LinearLayout) profile.getView().findViewById(R.id.ll_networks));
        Bitmap box_default = BitmapFactory.decodeResource(profile.getResources(), R.drawable.boxart_borders_white);

        ImageView iv_p0 = (ImageView)profile.getView().findViewById(R.id.iv_played0);
        ImageView iv_p1 = (ImageView)profile.getView().findViewById(R.id.iv_played1);
        ImageView iv_p2 = (ImageView)profile.getView().findViewById(R.id.iv_played2);

        // Images are loaded for as many of the first three check-ins as exist; unused slots keep
        // their current image.
        if ( profile.user.user_checks.size() > 0 ) {
            // Now load up their last game.
            profile.imageLoader.displayImage(profile.user.user_checks.get(0).game.getBoxartURL("medium"), iv_p0, box_default);
            if ( profile.user.user_checks.size() > 1 ) {
                // Then the game before that.
                profile.imageLoader.displayImage(profile.user.user_checks.get(1).game.getBoxartURL("medium"), iv_p1, box_default);
                if ( profile.user.user_checks.size() > 2 ) {
                    // Then the game before that.
                    profile.imageLoader.displayImage(profile.user.user_checks.get(2).game.getBoxartURL("medium"), iv_p2, box_default);
                }
            }
        }

        TranslateAnimation anim = (TranslateAnimation)ll_networks.getAnimation();
        if ( anim == null ) {
            // Slides the panel 120dp down, cancelling the -120dp margin set in onStart; fill-after
            // holds the end position until onAnimationEnd sets the margin to 0.
            float logoutHeight =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, profile.getResources().getDisplayMetrics());
            anim = new TranslateAnimation(0, 0, 0, logoutHeight);
            anim.setAnimationListener(profile);
            anim.setDuration(500);
            anim.setFillAfter(true);
            ll_networks.startAnimation(anim);

            Animation swipeUp = AnimationUtils.loadAnimation(profile.getActivity(), R.animator.swipe_up);
            // Offsets of 500, 850 and 1300ms start the first image as the 500ms slide ends and
            // space the next two by 350 and 450ms.
            swipeUp.setStartOffset(500);
            swipeUp.setFillAfter(true);
            iv_p0.startAnimation(swipeUp);

            swipeUp = AnimationUtils.loadAnimation(profile.getActivity(), R.animator.swipe_up);
            swipeUp.setStartOffset(500 + 350);
            swipeUp.setFillAfter(true);
            iv_p1.startAnimation(swipeUp);

            swipeUp = AnimationUtils.loadAnimation(profile.getActivity(), R.animator.swipe_up);
            swipeUp.setStartOffset(500 + 350 + 450);
            swipeUp.setFillAfter(true);
            iv_p2.startAnimation(swipeUp);
        }
        else {
            // An animation that is still attached means onAnimationEnd has not cleared it, so the
            // slide and image animations from an earlier reply are rewound and replayed.
            anim.setAnimationListener(profile);
            anim.reset();
            anim.start();
            iv_p0.getAnimation().reset();
            iv_p1.getAnimation().reset();
            iv_p2.getAnimation().reset();
        }
    }

    @Override
    public void onResponse(User user) {
        updateProfile(user);
    }

};
