/*
 * Shows one user's profile and lets the viewer act on the friendship with that user. onStart reads
 * the target user id from the "data" argument, shows a loading dialog and asks the API for the
 * user; ProfileUserListener then fills the views, starts the entry animations and calls
 * updateFriendshipButton, which labels the button from the user's friend_status. Clicks on the
 * button send accept, request or remove calls, and their listeners write the new status back into
 * user and call updateFriendshipButton again. The listener objects share state with the fragment
 * through its package-visible fields user, pendingRequest, loadingDialog and imageLoader.
 */
package com.briritia.challengers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.api.ApiCallback;
import com.briritia.api.request.HTTPSimpleRequest;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.model.FriendRequest;
import com.briritia.model.User;
import com.briritia.network.ImageLoader;

import java.util.List;

/**
 * Listens to clicks on its own views and to the networks panel's slide animation; onAnimationEnd
 * is the only animation callback with a body.
 */
public class ProfileFragment extends BririTiaFragment implements View.OnClickListener, Animation.AnimationListener {

    /**
     * True when the target id equals the stored current-user id; decides whether the button edits
     * the profile or acts on a friendship.
     */
    private boolean isOwnProfile;
    /**
     * Read from the "id" key of the app preferences, 0 when absent, and reset to 0 in onStop.
     */
    private int currentUserId;
    /**
     * Assigned only when onCreateOptionsMenu finds an own profile; updateFriendshipButton reads it
     * only on the own-profile path.
     */
    private MenuItem addFriendItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the platform never calls onCreateOptionsMenu, so isOwnProfile and
        // addFriendItem would not be set there.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is looked up, not inflated, so the menu must already contain ab_add_friend when
        // this runs.
        int userId = getArguments().getInt("data");
        currentUserId = getActivity().getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE).getInt("id", 0);
        isOwnProfile = ( currentUserId == userId );
        if ( isOwnProfile ) {
            addFriendItem = menu.findItem(R.id.ab_add_friend);
            addFriendItem.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // An animation that ends after the fragment has left the resumed state leaves the margin
        // and animation alone; onStop detaches the listener instead.
        if ( isResumed() ) {
            LinearLayout ll_networks = ((LinearLayout) getView().findViewById(R.id.ll_networks));
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ll_networks.getLayoutParams();
            // onStart pulled the panel up with a negative top margin, and the slide animation
            // moved it back down with fill-after; zeroing the margin and dropping the animation
            // puts the real layout where the animation ended, so the panel does not jump.
            llp.setMargins(0, 0, 0, 0);
            ll_networks.setLayoutParams(llp);
            ll_networks.getAnimation().setAnimationListener(null);
            ll_networks.setAnimation(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            case R.id.ll_recent:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_recent_checkins", null);
                getHostActivity().showUserActivity(user);
                break;
            case R.id.btn_messages:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_messages", null);
                // The back stack entry lets Back remove the dialog again.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack("null");
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.
                AlertDialogFragment.newInstanceForTitleRes(R.string.messages_warning).show(transaction, "dialog");
                break;
            case R.id.ll_pwnerships:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_pwnerships", null);
                // The pwnership list is passed to the host as a JSON string built by Gson rather
                // than as objects.
                getHostActivity().showPwnership(getString(R.string.pwnerships_title), new Gson().toJson(user.pwnerships));
                break;
            case R.id.ll_tokens:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_tokens", null);
                getHostActivity().showTokens(user);
                break;
            case R.id.ll_friends:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_friends", null);
                getHostActivity().showFriends(user);
                break;
            case R.id.btn_logout:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_logout", null);
                getHostActivity().logout();
                break;
            case R.id.btn_friendship:
                // own profile: the button edits it
                if ( currentUserId == user.id ) {
                    getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit", null);
                    getHostActivity().showEditUser(user);
                }
                else {
                    // Each branch disables the button and shows the spinner until the matching
                    // listener re-enables it; status 0 has no branch, so a click while a request
                    // is pending does nothing.
                    switch ( user.friend_status.value ) {
                        case -2:
                            view.setEnabled(false);
                            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_approve_friend", null);
                            getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
                            // pendingRequest is filled by FriendRequestsListener after
                            // updateFriendshipButton fetched the requests for status -2. On
                            // success ApproveFriendListener sets status 1.
                            BririTiaApplication.getApiClient().acceptFriendRequest(pendingRequest.id, friendshipListener, this);
                            break;
                        case -1:
                            view.setEnabled(false);
                            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_request_friendship", null);
                            getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
                            // On success RequestFriendListener sets status 0, which is shown as
                            // pending.
                            BririTiaApplication.getApiClient().addFriend(user.id, requestFriendListener, this);
                            break;
                        case 1:
                            getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_remove_friend", null);
                            view.setEnabled(false);
                            getHostActivity().setSupportProgressBarIndeterminateVisibility(true);
                            // On success RemoveFriendListener sets status -1, so the button offers
                            // a new request.
                            BririTiaApplication.getApiClient().removeFriend(user.id, removeFriendListener, this);
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onPause() {
        (getView().findViewById(R.id.btn_messages)).setOnClickListener(null);
        (getView().findViewById(R.id.ll_pwnerships)).setOnClickListener(null);
        (getView().findViewById(R.id.ll_friends)).setOnClickListener(null);
        (getView().findViewById(R.id.ll_tokens)).setOnClickListener(null);
        (getView().findViewById(R.id.btn_logout)).setOnClickListener(null);
        (getView().findViewById(R.id.btn_friendship)).setOnClickListener(null);
        super.onPause();
    }

    /**
     * Click listeners are attached only while resumed and removed in onPause, so no click reaches
     * onClick while paused. ll_recent is handled separately: it is attached once the user has
     * loaded and cleared in onStop.
     */
    @Override
    public void onResume() {
        (getView().findViewById(R.id.btn_messages)).setOnClickListener(this);
        (getView().findViewById(R.id.ll_pwnerships)).setOnClickListener(this);
        (getView().findViewById(R.id.ll_friends)).setOnClickListener(this);
        (getView().findViewById(R.id.ll_tokens)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_logout)).setOnClickListener(this);
        (getView().findViewById(R.id.btn_friendship)).setOnClickListener(this);
        super.onResume();
    }

    /**
     * Created once and reused across starts; shown in onStart and dismissed by ProfileUserListener
     * on success or on error.
     */
    LoaderDialogFragment loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        int userId = getArguments().getInt("data");
        String name = getArguments().getString("name");
        currentUserId = getActivity().getSharedPreferences(getResources().getString(R.string.preferences), Context.MODE_PRIVATE).getInt("id", 0);
        getHostActivity().getSupportActionBar().setTitle(name);
        LinearLayout ll_networks = ( ( LinearLayout) getView().findViewById(R.id.ll_networks));
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) ll_networks.getLayoutParams();
        // -120dp converted to pixels, for example -240px at density 2.0; the panel starts this far
        // up, and ProfileUserListener slides it 120dp down.
        int logoutHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -120, getResources().getDisplayMetrics());
        llp.setMargins(0, logoutHeight, 0, 0);
        ll_networks.setLayoutParams(llp);
        Animation animation = ll_networks.getAnimation();
        // A leftover animation from an earlier start is rewound so it can replay once the user
        // reloads.
        if ( animation != null ) animation.reset();
        if ( loadingDialog == null) loadingDialog = LoaderDialogFragment.newInstance();
        // isAdded avoids showing the same dialog instance twice when onStart runs again.
        if ( ! loadingDialog.isAdded() ) loadingDialog.show(getActivity().getSupportFragmentManager(), "dialog");
        isOwnProfile = ( userId == currentUserId );
        if ( isOwnProfile ) {
            BririTiaApplication.getApiClient().getCurrentUser(userListener, this);
        }
        else BririTiaApplication.getApiClient().getUser(userId, userListener, this);
    }

    /**
     * The listener fields are built when the fragment is constructed and hold this fragment, so
     * every reply writes into the same instance.
     */
    private ApiCallback<User> userListener = new ProfileUserListener(this);

    private ApiCallback<List<FriendRequest>> friendRequestsListener = new FriendRequestsListener(this);

    /**
     * Sets the friendship button from isOwnProfile and user.friend_status; callers must have
     * loaded user, and the view must exist.
     */
    final void updateFriendshipButton() {
        Button b = (Button)getView().findViewById(R.id.btn_friendship);
        if ( isOwnProfile ) {
            // Logged in users profile
            b.setText(R.string.edit_profile);
            getView().findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
            if ( this.user.friend_request.size() > 0 ) {
                // they have a pending request...
                addFriendItem.setIcon(R.drawable.add_friend_new);
            }
        }
        else {
            // Status -1 offers a request, 0 shows it as pending, 1 offers removal and -2 offers
            // confirmation; any other value leaves the text as it was.
            switch ( this.user.friend_status.value ) {
                case -1:
                    b.setText(R.string.request_friendship_label);
                    break;
                case 0:
                    b.setText(R.string.request_pending);
                    break;
                case 1:
                    b.setText(R.string.remove_friend);
                    break;
                case -2:
                    b.setText(R.string.confirm_request);
                    // The button stays disabled until FriendRequestsListener has handled the
                    // request list, so a confirm click cannot run before that list has arrived.
                    b.setEnabled(false);
                    BririTiaApplication.getApiClient().getFriendRequests(this.friendRequestsListener, this);
                    break;
            }
        }

    }

    private ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> friendshipListener = new ApproveFriendListener(this);

    ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> removeFriendListener = new RemoveFriendListener(this);

    ApiCallback<HTTPSimpleRequest.HTTPSimpleResponse> requestFriendListener = new RequestFriendListener(this);

    @Override
    public void onStop() {
        // The listener is detached first, so onAnimationEnd cannot touch the views after the
        // fragment stops.
        LinearLayout ll_networks = (LinearLayout) getView().findViewById(R.id.ll_networks);
        if ( ll_networks != null && ll_networks.getAnimation() != null) {
            ll_networks.getAnimation().setAnimationListener(null);
            ll_networks.setAnimation(null);
        }
        getView().findViewById(R.id.ll_recent).setOnClickListener(null);
        currentUserId = 0;
        // Cancels queued requests whose tag is this fragment, so their replies do not reach the
        // listeners after stop.
        BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
        getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        super.onStop();
    }

    /**
     * Set by ProfileUserListener and null until the first user reply, which is why ll_recent gets
     * its click listener only then.
     */
    User user;
    ImageLoader imageLoader;
    /**
     * Set by FriendRequestsListener and used by the status -2 click.
     */
    FriendRequest pendingRequest;
}
