/*
 * Renders each friend request as a row with the sender's full name, username, avatar and approve
 * and deny buttons, on backgrounds that alternate between two drawables. One adapter instance is
 * the click listener for every row. Each row's root carries a FriendRequestViewHolder tag whose
 * request field is rebound on every getView, so onClick reaches the request that row shows now.
 * Avatar or text clicks go to the UserCallback with the sender, and button clicks go to the
 * FriendRequestListener; if the matching listener is unset, the click is dropped.
 */
package com.briritia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritia.R;
import com.briritia.callbacks.FriendRequestListener;
import com.briritia.callbacks.UserCallback;
import com.briritia.model.FriendRequest;
import com.briritia.network.ImageLoader;

import java.util.List;

public class FriendRequestAdapter extends ArrayAdapter<FriendRequest> implements android.view.View.OnClickListener {
    private int layoutId;
    private Activity activity;
    private ImageLoader imageLoader;
    private Bitmap avatarFrame;
    private int[] cellBackgrounds;
    private FriendRequestListener friendRequestListener;
    private UserCallback userClickListener;

    public FriendRequestAdapter(Activity context, int layoutId, List<FriendRequest> objects) {
        super(context, 0, layoutId, objects);
        this.activity = context;
        this.layoutId = layoutId;
        this.imageLoader = new ImageLoader(activity.getResources());
        // The avatar frame is decoded once here and shared by every row, instead of being decoded
        // on each getView.
        this.avatarFrame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatarframe);
        // Row backgrounds are picked by position modulo this array's length.
        this.cellBackgrounds = new int[]{R.drawable.request_cell, R.drawable.request_cell_2};
    }

    public UserCallback getUserClickListener() {
        return userClickListener;
    }

    public void setFriendRequestListener(FriendRequestListener friendRequestListener) {
        this.friendRequestListener = friendRequestListener;
    }

    public void setUserClickListener(UserCallback userClickListener) {
        this.userClickListener = userClickListener;
    }

    public FriendRequestListener getFriendRequestListener() {
        return friendRequestListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FriendRequestViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            holder = new FriendRequestViewHolder(this);
            holder.container = (RelativeLayout) view.findViewById(R.id.ll_container);
            holder.textContainer = (LinearLayout) view.findViewById(R.id.ll_text_container);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.usernameView = (TextView) view.findViewById(R.id.tv_username);
            holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            holder.approveButton = (Button) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);
            // Listeners are attached only when a row is first inflated; recycled rows keep them
            // because they all point at this same adapter.
            holder.approveButton.setOnClickListener(this);
            holder.denyButton.setOnClickListener(this);
            holder.avatarView.setOnClickListener(this);
            holder.textContainer.setOnClickListener(this);
            // onClick climbs back to this root to read the holder from its tag.
            view.setTag(holder);
        } else {
            holder = (FriendRequestViewHolder) view.getTag();
        }
        FriendRequest request = getItem(position);
        // Rebinding the request on every call stops a recycled row from reporting the item it
        // showed before.
        holder.request = request;
        holder.nameView.setText(String.format("%s %s", request.user.first_name, request.user.last_name));
        holder.usernameView.setText(request.user.name);
        // Alternates by parity: positions 0, 2 and 4 get request_cell, while 1 and 3 get
        // request_cell_2.
        holder.container.setBackgroundResource(cellBackgrounds[position % cellBackgrounds.length]);
        imageLoader.displayImage(request.user.getAvatarURL("medium"), holder.avatarView, avatarFrame);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.ll_text_container:
                // The avatar and text container must be direct children of the row root, because
                // the holder is read from their parent's tag; nesting them deeper in the layout
                // breaks this cast.
                View container = (View) v.getParent();
                FriendRequest request = ((FriendRequestViewHolder) container.getTag()).request;
                if (getUserClickListener() != null) {
                    getUserClickListener().onUserLoaded(request.user);
                }
                break;
            case R.id.btn_approve:
                // The buttons sit one level deeper, so the row root is their grandparent.
                container = (View) ((View) v.getParent()).getParent();
                request = ((FriendRequestViewHolder) container.getTag()).request;
                if (getFriendRequestListener() != null){
                    getFriendRequestListener().onRequestAccepted(request);
                }
                break;
            case R.id.btn_deny:
                container = (View) ((View) v.getParent()).getParent();
                request = ((FriendRequestViewHolder) container.getTag()).request;
                if (getFriendRequestListener() != null){
                    getFriendRequestListener().onRequestDeclined(request);
                }
                break;
        }
    }
}
