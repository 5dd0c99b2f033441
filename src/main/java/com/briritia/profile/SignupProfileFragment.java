/*
 * Collects profile details for a new signup or an edit and lets the user set an avatar from the
 * camera or the gallery, then crops it. On continue it checks the fields locally, copies them into
 * user, shows a progress dialog and starts UsernameEmailCheckTask. SignupCheckCallback then
 * reports back through the listener. The "user" JSON and "edit" arguments pick the mode; in edit
 * mode the username and password fields are locked and unchanged values skip the server check.
 * Package-visible fields are read by the task and the callback. The two field references live from
 * onResume to onPause, and onStop cancels the task and closes the dialog.
 */
package com.briritia.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.R;
import com.briritia.b.dialogs.AlertDialogFragment;
import com.briritia.b.dialogs.LoaderDialogFragment;
import com.briritia.callbacks.UserListener;
import com.briritia.fragments.BririTiaFragment;
import com.briritia.model.User;
import com.briritia.network.ImageLoader;
import com.briritia.text.TextFieldUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class SignupProfileFragment extends BririTiaFragment implements View.OnClickListener {

    /**
     * Request codes tell onActivityResult which launched activity is returning; the crop code
     * comes from the crop library so its result is recognized.
     */
    private static final int IMG_CAPTURE_CODE = 1337;
    private static final int GALLERY_CODE = 1339;
    private static final int CROP_CODE = Crop.REQUEST_CROP;
    /**
     * Where the camera writes its shot, or the URI returned by the gallery; either way it is the
     * source handed to the cropper.
     */
    private Uri photoUri;
    /**
     * Set in onResume and null while paused; SignupCheckCallback focuses these when reporting a
     * clash.
     */
    EditText usernameField;
    EditText emailField;
    LoaderDialogFragment progressDialog;
    boolean editMode;
    UserListener listener;
    User user;
    /**
     * A separate parse of the same JSON as user, so edits to user never change it; the task
     * compares the two to skip unchanged values.
     */
    User originalUser;
    /**
     * File path of the cropped avatar; when non-empty it wins over the server avatar in
     * onCreateView.
     */
    String avatarPath;
    private AsyncTask<String, Void, Integer> checkTask;
    private ValidationListener callback = new SignupCheckCallback(this);

    /**
     * Every call gives the same file name, on external cache when storage is mounted and internal
     * cache otherwise. So the camera output, the crop output and the shown thumbnail all point at
     * this one file.
     */
    private Uri createTempUri() {
        File captured;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            captured = new File(getActivity().getExternalCacheDir(), "tmp_avatar.png");
        } else {
            captured = new File(getActivity().getCacheDir(), "tmp_avatar.png");
        }
        return Uri.fromFile(captured);
    }

    /**
     * Focuses the offending field, then shows the message as an alert title under the "dialog"
     * tag.
     */
    final void showError(final TextView which, final int message) {
        which.requestFocus();
        AlertDialogFragment.newInstanceForTitleRes(message).show(getActivity().getSupportFragmentManager(), "dialog");
    }
    /**
     * The loader instance is reused across checks and shown through a back-stack transaction.
     */
    private void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = LoaderDialogFragment.newInstance();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("null");
        progressDialog.show(ft, "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop leaves everything as it was.
        if (resultCode == android.app.Activity.RESULT_CANCELED){
            return;
        }
        switch (requestCode) {
            case IMG_CAPTURE_CODE:
                // Falls through: a captured photo is cropped like a picked one.
            case GALLERY_CODE:
                // A camera result already has its target in photoUri from onClick; a gallery
                // result carries it in the intent, and without one no crop starts.
                if (requestCode == GALLERY_CODE) {
                    if (data == null || data.getData() == null)break;
                    photoUri = data.getData();
                }
                // The crop size is 96 dp turned into pixels with rounding, e.g. density 2.0 gives
                // 96*2+0.5 = 192.5, cast to 192 px square.
                float density = getResources().getDisplayMetrics().density;
                Intent cropper = Crop.of(photoUri,
                        createTempUri())
                        .asSquare().withMaxSize((int)(96f*density+0.5f), (int)(96f*density+0.5f)).getIntent(getActivity());
                startActivityForResult(cropper, CROP_CODE);
                break;
            case CROP_CODE:
                ImageView imageView = (ImageView) getView().findViewById(R.id.img_thumb);
                // The crop was written to the temp file, so the same URI is rebuilt here to show
                // it.
                Uri tmpPath = createTempUri();
                // The view ignores the uri it already shows, so it is cleared first to show a new crop.
                imageView.setImageURI(null);
                imageView.setImageURI(tmpPath);
                // Recorded so the listener receives it and a recreated view shows it again.
                avatarPath = tmpPath.getPath();
                break;
        }
    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);

        try {

            // The host receives the finished user, so it must implement UserListener or attaching
            // fails.
            listener = (UserListener) activity;

        } catch (final ClassCastException e) {

            throw new ClassCastException(activity.toString()
                    + " must implement UserListener");

        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_candid_shot:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press" ,"profile_capture_photo", null);
                Intent captureImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // The target is kept in photoUri before launching, because the camera result only
                // reports success and the crop step needs the file.
                photoUri = createTempUri();
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                captureImage.putExtra("return-data", true);

                startActivityForResult(captureImage, IMG_CAPTURE_CODE);
                break;
            case R.id.btn_existing_photo:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_existing_photo", null);
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, GALLERY_CODE);
                break;
            case R.id.btn_continue:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_continue", null);
                // Checks run in order: username not empty, email pattern, password at least 6
                // characters unless editing, confirmation equal. The first failure shows its error
                // and stops, but fields copied into user before it stay set.
                String username = TextFieldUtils.getText(usernameField);
                if (username.length() <= 0){
                    showError(usernameField, R.string.error_username);
                    return;
                }
                user.name = username;

                String email = TextFieldUtils.getText(emailField);

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    showError(emailField, R.string.error_email);
                    return;
                }
                user.email = email;
                EditText passwordField = (EditText) getView().findViewById(R.id.et_password);

                String password = TextFieldUtils.getText(passwordField);

                // In edit mode the password fields are disabled and read empty, so the length rule
                // is skipped; outside it "abc" fails.
                if (password.length() < 6 && !editMode){
                    showError(passwordField, R.string.error_password);
                    return;
                }
                EditText confirmField = (EditText) getView().findViewById(R.id.et_confirm);

                String confirm = TextFieldUtils.getText(confirmField);
                // Still applies in edit mode, where both empty fields pass.
                if (!password.equals(confirm)) {
                    showError(confirmField, R.string.error_confirm);
                    return;
                }
                // An empty password leaves user.password untouched, so an edit keeps the stored
                // one.
                if (password.length() > 0)
                    user.password = password;
                EditText firstNameView = (EditText) getView().findViewById(R.id.et_firstname);

                user.first_name = TextFieldUtils.getText(firstNameView);

                EditText lastNameView = (EditText) getView().findViewById(R.id.et_lastname);

                user.last_name = TextFieldUtils.getText(lastNameView);
                // The dialog stays up until the callback dismisses it with the check result.
                showProgressDialog();

                // The task reads user, originalUser and editMode from this fragment, so its empty
                // string array carries nothing.
                checkTask = new UsernameEmailCheckTask(this, callback)
                        .execute(new String[0]);

                break;
            case R.id.btn_cancel:
                getHostActivity().getTracker().sendEvent("ui_action", "button_press", "profile_edit_cancel", null);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {

        // originalUser is reparsed on each view creation, while user is built only once per
        // fragment instance, so edits survive a recreated view.
        Bundle args = getArguments();
        if (args != null && args.containsKey("user")){
            String userjson = args.getString("user");
            Gson gson = new Gson();
            originalUser = gson.fromJson(userjson, User.class);
            if (user == null) {
                user = gson.fromJson(userjson, User.class);
            }
        } else {
            if (user == null)
                user = new User();
        }


        View rootView = inflater.inflate(
                R.layout.fragment_signup1, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_profile_setup);
        tv.setText(Html.fromHtml(getResources().getString(R.string.profile_setup)));
        tv = (TextView) rootView.findViewById(R.id.tv_avatar);
        tv.setText(Html.fromHtml(getResources().getString(R.string.avatar_selection)));


        ((Button)rootView.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.btn_continue)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.btn_candid_shot)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.btn_existing_photo)).setOnClickListener(this);

        // Missing arguments or a missing "edit" flag mean a new signup.
        editMode = args != null && args.getBoolean("edit");

        // Editing fills the fields from user and locks username and both password fields, and
        // focus moves to the first name.
        if (editMode) {
            EditText et = (EditText) rootView.findViewById(R.id.et_username);
            et.setText(user.name);
            et.clearFocus();
            et.setInputType(InputType.TYPE_NULL);
            et.setFocusable(false);
            et.setEnabled(false);
            et = (EditText) rootView.findViewById(R.id.et_firstname);
            et.setText(user.first_name);
            et.requestFocus();
            et = (EditText) rootView.findViewById(R.id.et_password);
            et.setInputType(InputType.TYPE_NULL);
            et.setFocusable(false);
            et.setEnabled(false);
            et = (EditText) rootView.findViewById(R.id.et_confirm);
            et.setInputType(InputType.TYPE_NULL);
            et.setFocusable(false);
            et.setEnabled(false);
            TextView field = (TextView) rootView.findViewById(R.id.et_lastname);
            field.setText(user.last_name);
            field = (TextView) rootView.findViewById(R.id.et_email);
            field.setText(user.email);

        }

        // A freshly cropped local image has priority; otherwise a stored avatar name means the
        // server copy is loaded, with the default avatar while loading.
        if (avatarPath != null && avatarPath.length() > 0) {
            ((ImageView) rootView.findViewById(R.id.img_thumb)).setImageURI(Uri.parse(avatarPath));
        } else {
            if (user.avatar_file_name != null && user.avatar_file_name.length() > 0) {
                ImageLoader loader = new ImageLoader(getResources());
                loader.displayImage(user.getAvatarURL("small"), ((ImageView) rootView.findViewById(R.id.img_thumb)), BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default));
            }

        }

        return rootView;

    }

    @Override
    public void onDetach() {
        // Drops the host reference so the detached activity isn't held.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Cleared while paused and looked up again on resume, where the view is sure to exist.
        usernameField = null;
        emailField = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        usernameField = (EditText) getView().findViewById(R.id.et_username);
        emailField = (EditText) getView().findViewById(R.id.et_email);
    }

    @Override
    public void onStop() {
        // Stopping cancels a running check and closes the loader with state loss allowed, since
        // state may already be saved.
        if (checkTask != null){
            checkTask.cancel(true);
            checkTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        super.onStop();
    }
}
