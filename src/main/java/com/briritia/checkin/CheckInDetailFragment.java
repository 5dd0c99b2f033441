/*
 * Shows one check-in with boxart, avatar, times and a pull-to-refresh comment list, and lets the
 * user post comments and delete their own. onStart takes the check-in either as JSON in the
 * "source" argument or fetches it by the int id in "data". bindCheckIn then fills the views and
 * starts the comment fetch. Network results come back through four listener objects that hold this
 * fragment and write straight into its package-private fields. Listeners are attached in onResume
 * and detached in onPause. onStop cancels the requests tagged with this fragment and with
 * "checkin_comments".
 */
package com.briritia.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.BririTiaApplication;
import com.briritia.R;
import com.briritia.adapter.CommentListAdapter;
import com.briritia.api.ApiCallback;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.model.CheckIn;
import com.briritia.model.Comment;
import com.briritia.network.ImageLoader;
import com.briritia.text.PlayStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CheckInDetailFragment extends BririTiaFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        TextView.OnEditorActionListener {

    /**
     * Set in onStart or by CheckInResponseListener. getScreenName falls back to the "data"
     * argument while it is still null.
     */
    CheckIn checkIn;
    private ImageLoader imageLoader;
    private ListView commentList;
    private ImageView boxartView;
    private TextView userNameView;
    private TextView gameNameView;
    private ImageView avatarView;

    /**
     * Created only on the fetch path of onStart, and kept across stop and start so the same dialog
     * instance is reused.
     */
    LoaderDialogFragment loaderDialog;
    /**
     * Set by a long press on one of the user's own comments, otherwise reset to null. The delete
     * action reads it, and so does DeleteCommentListener to know which row to remove.
     */
    Comment selectedComment;
    /**
     * Zero means the id has not been read yet, so getCurrentUserId goes back to the preferences.
     */
    private int currentUserId;

    SwipeRefreshLayout swipeLayout;
    private ApiCallback<CheckIn> checkInCallback = new CheckInResponseListener(this);

    ApiCallback<Comment> addCommentCallback = new AddCommentListener(this);

    protected ApiCallback<Comment> deleteCommentCallback = new DeleteCommentListener(this);
    private ActionMode.Callback actionModeCallback = new CommentActionCallback(this);
    private ApiCallback<List<Comment>> commentsCallback = new CommentsListener(this);

    /**
     * Backing list of commentAdapter. CommentsListener clears and refills it in place. It is
     * created once in bindCheckIn, so later binds reuse it while the fragment lives.
     */
    LinkedList<Comment> comments;
    CommentListAdapter commentAdapter;
    EditText commentInput;

    /**
     * Needs checkIn set and the views from onCreateView present. It is called from onStart on the
     * "source" path, or from CheckInResponseListener after a fetch.
     */
    final void bindCheckIn() {
        final View view = getView();
        imageLoader.displayImage(checkIn.game.getBoxartURL("thumb"),
                boxartView,
                BitmapFactory.decodeResource(getResources(), R.drawable.boxart_plastic));
        imageLoader.displayImage(checkIn.user.getAvatarURL("thumb"),
                avatarView,
                BitmapFactory.decodeResource(getResources(), R.drawable.avatarframe));

        // A single "now" feeds both the play status and the relative time, so the two labels
        // agree.
        long localTimestamp = System.currentTimeMillis();

        userNameView.setText(Html.fromHtml(String.format(getString(R.string.user_format),
                                    checkIn.user.name.toUpperCase(Locale.US),
                                    PlayStatus.getPlayStatus(checkIn.created_at.getTime(),
                                            localTimestamp))));
        gameNameView.setText(checkIn.game.name.toUpperCase(Locale.US));
        ((TextView)view.findViewById(R.id.tv_comment)).setText(checkIn.comment);

        TextView timeView = (TextView) view.findViewById(R.id.tv_time_console);
        String timespans = DateUtils.getRelativeTimeSpanString(checkIn.created_at.getTime(),
                localTimestamp, DateUtils.MINUTE_IN_MILLIS)
                .toString().toUpperCase(Locale.US);
        // A check-in less than a minute old shows a fixed label. For example, created 30,000 ms
        // ago gives 30000 < 60000, so "JUST NOW"; 90,000 ms ago keeps the formatted span. The
        // label is followed by " / " and the console name.
        timespans = (localTimestamp - checkIn.created_at.getTime() < DateUtils.MINUTE_IN_MILLIS ? "JUST NOW" : timespans);
        timeView.setText(new StringBuilder().append(timespans)
                .append(" / ").append(checkIn.game.console.name.toUpperCase(Locale.US))
                .toString());

        // Only the first bind creates the list and adapter. A bind after the view is recreated
        // attaches the same adapter to the new ListView, so comments already loaded stay visible.
        if (comments == null) {
            comments = new LinkedList<Comment>();
            commentAdapter = new CommentListAdapter(getActivity(), R.layout.comment_item, comments, imageLoader);
        }
        commentList.setDivider(getResources().getDrawable(R.drawable.activitydivider));
        commentList.setAdapter(commentAdapter);

        loadComments();
    }

    private void loadComments() {
        // Cancelling by tag first keeps only one comments request in flight. A refresh during a
        // running fetch drops the older request, so its response is not delivered after the newer
        // one starts.
        BririTiaApplication.getInstance().getRequestQueue().cancelAll("checkin_comments");
        swipeLayout.setRefreshing(true);
        // The "checkin_comments" tag is what this cancel and onStop's cancel both match.
        // CommentsListener turns the refresh indicator off again.
        BririTiaApplication.getApiClient().getCheckInComments(checkIn.id, commentsCallback, "checkin_comments");
    }

    final void dismissProgressDialog() {
        // Looks the loader up by its "dialog" tag and does nothing when none is showing. That lets
        // both the success and the error path of AddCommentListener call it.
        LoaderDialogFragment fragment = (LoaderDialogFragment) getFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Lazily reads the logged-in user's id stored under "id" in the app's private preferences.
     * Values of zero or below, including the default 0 when the key is missing, are not treated as
     * cached, so the next call reads the preferences again.
     */
    private int getCurrentUserId() {
        if (currentUserId > 0) {
            return currentUserId;
        } else {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
            currentUserId = prefs.getInt("id", 0);
            return currentUserId;
        }
    }

    @Override
    public void onRefresh() {
        getHostActivity().getTracker().sendEvent("ui_action", "pull_list", "comments", null);
        loadComments();
    }

    @Override
    protected String getScreenName() {
        if (checkIn != null) {
            // For example, a check-in with id 42 gives the base name + "-42-" + game name. The
            // fallback appends the "data" id with no separator.
            return super.getScreenName() + "-" + checkIn.id + "-" + checkIn.game.name;
        } else {
            return super.getScreenName() + getArguments().getInt("data");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boxart:
                // The int id is turned into a long through its string form.
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "boxart", Long.parseLong(checkIn.id + ""));
                getHostActivity().showGame(checkIn.game);
                break;
            case R.id.avatar:
            case R.id.tv_user:
            case R.id.tv_game:
            // The default shares this branch, so any clicked view other than the boxart opens the
            // check-in user's profile.
            default:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "user", Long.parseLong(checkIn.user.id + ""));
                getHostActivity().showUser(checkIn.user);
                break;
        }
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_checkin_detail, container, false);
        boxartView = (ImageView) rootView.findViewById(R.id.boxart);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        commentList = (ListView) rootView.findViewById(android.R.id.list);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.Theme_BririTia_ProgressBar1,
                R.color.Theme_BririTia_ProgressBar2,
                R.color.Theme_BririTia_ProgressBar3,
                R.color.Theme_BririTia_ProgressBar4);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user);
        gameNameView = (TextView) rootView.findViewById(R.id.tv_game);
        commentInput = (EditText) rootView.findViewById(R.id.et_comment);
        // A new loader is made for each view and nulled in onDestroyView.
        imageLoader = new ImageLoader(getResources());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drop view references so the destroyed view hierarchy is not kept alive while the
        // fragment itself persists. swipeLayout stays for a comment delete, which onStop leaves
        // running.
        imageLoader = null;
        commentInput = null;
        commentList = null;
        boxartView = null;
        avatarView = null;
        userNameView = null;
        gameNameView = null;
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Whitespace-only input trims to empty and takes the error branch. The trimmed text is
        // written back so the request below sends it.
        String comment = commentInput.getText().toString().trim();
        commentInput.setText(comment);
        if (comment.length() > 0) {
            getHostActivity().getTracker().sendEvent("ui_action", "editor_action_press", "submit_comment", null);
            // Shown under the "dialog" tag that dismissProgressDialog looks up when
            // AddCommentListener gets a result.
            LoaderDialogFragment.newInstance().show(getFragmentManager(), "dialog");
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
            // Tagged with this fragment, so onStop's cancelAll(this) cancels a pending post. The
            // user id defaults to -1 when none is stored.
            BririTiaApplication.getApiClient().createComment(this.checkIn.id,
                    prefs.getInt("id", -1),
                    commentInput.getText().toString(),
                    addCommentCallback, this);
        } else {
            getHostActivity().getTracker().sendEvent("ui_action", "error", "submit_comment_empty", null);
            AlertDialogFragment alert = AlertDialogFragment.newInstanceForTitleRes(R.string.comment_error);
            alert.setCancelable(false);
            alert.show(getActivity().getSupportFragmentManager(), "dialog");
        }
        // The editor action is consumed in both branches.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        Comment comment = commentAdapter.getItem(position);
        getHostActivity().getTracker().sendEvent("ui_action", "button_press", "comment_item", Long.parseLong(comment.user.id + ""));
        getHostActivity().showUser(comment.user);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // only the author's own comments get the delete action mode
        selectedComment = commentAdapter.getItem(position);

        // On a match, selectedComment stays set for the action mode's delete item. Otherwise it is
        // reset so an earlier selection does not linger.
        if (selectedComment.user.id == getCurrentUserId()) {
            getHostActivity().getTracker().sendEvent("ui_action", "button_long_press", "comment", Long.parseLong(selectedComment.id + ""));
            ActionMode actionMode = getHostActivity().startSupportActionMode(actionModeCallback);
            actionMode.setTitle(getString(R.string.delete_comment_title));
            actionMode.setSubtitle("");
            view.setSelected(true);
        } else {
            selectedComment = null;
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so clicks, refreshes and editor actions reach the fragment only
        // while it is resumed.
        this.commentInput.setOnEditorActionListener(null);
        this.boxartView.setOnClickListener(null);
        this.avatarView.setOnClickListener(null);
        this.userNameView.setOnClickListener(null);
        this.gameNameView.setOnClickListener(null);
        this.swipeLayout.setOnRefreshListener(null);
        this.commentList.setOnItemClickListener(null);
        this.commentList.setOnItemLongClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.swipeLayout.setOnRefreshListener(this);
        this.commentList.setOnItemClickListener(this);
        this.commentList.setOnItemLongClickListener(this);
        this.commentInput.setOnEditorActionListener(this);
        this.boxartView.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.userNameView.setOnClickListener(this);
        this.gameNameView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        Gson gson = new Gson();
        getHostActivity().getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.title_checkin_fragment));
        // With "source" the check-in arrives as JSON and needs no request. Otherwise "data" holds
        // the int id to fetch.
        if (getArguments().containsKey("source")) {
            checkIn = gson.fromJson(getArguments().getString("source"), CheckIn.class);
            bindCheckIn();
        } else {
            // The loader of a fetch that onStop cancelled is still added, and is kept.
            if (loaderDialog == null) {
                loaderDialog = LoaderDialogFragment.newInstance();
            }
            if (!loaderDialog.isAdded()) {
                loaderDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
            // Tagged with this fragment so onStop cancels it. CheckInResponseListener binds the
            // result and dismisses loaderDialog.
            BririTiaApplication.getApiClient().getCheckIn(getArguments().getInt("data"), checkInCallback, this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Clears both progress indicators, then cancels the requests tagged with this fragment
        // (the check-in fetch and a comment post) and the comments fetch.
        getHostActivity().setSupportProgressBarIndeterminateVisibility(false);
        swipeLayout.setRefreshing(false);
        BririTiaApplication.getInstance().getRequestQueue().cancelAll(this);
        BririTiaApplication.getInstance().getRequestQueue().cancelAll("checkin_comments");
        super.onStop();
    }
}
