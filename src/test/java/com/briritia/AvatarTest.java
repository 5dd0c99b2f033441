/*
 * Checks that an avatar picked from the gallery or taken with the camera goes through the cropper
 * into a 96 dp square thumbnail and reaches the server byte for byte, both at sign-up and when
 * editing a profile. Two shadows supply the file decoding and the media scan that Robolectric
 * lacks. crop runs the cropper activity and returns its output file, which assertServed compares
 * with what the server stores and serves. A further test checks that the image loader does not use
 * an unreadable file left in its response cache.
 */
package com.briritia;

import static com.briritia.Phone.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ResponseCache;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

import com.briritia.activity.ActivityFragment;
import com.briritia.model.User;
import com.briritia.network.FileResponseCache;
import com.briritia.network.ImageLoader;
import com.briritia.profile.ProfileEditFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AvatarTest.FileImageDecoder.class, AvatarTest.PhoneMediaStore.class })
public class AvatarTest {

	@After
	public void stopNetwork() {
		// Turns the network off after each test.
		Phone.stopNetwork();
	}

	/**
	 * Robolectric's ImageDecoder lacks the file decode of API 31+ that ImageView.setImageURI takes
	 * for a file: it reads the file as a stream instead.
	 */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation(minSdk = 31)
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
			// The descriptor is read as a stream with a 16 KB buffer, which the stream-based
			// decode accepts.
			return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
		}
	}

	/**
	 * Below target 30 Android hands a camera intent's file output to the media provider's scan,
	 * which Robolectric lacks: the file uri is passed on unchanged, as before Android 10.
	 */
	@Implements(MediaStore.class)
	public static class PhoneMediaStore extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returning the file's own uri keeps the camera output where the test wrote it.
			return Uri.fromFile(file);
		}
	}

	/** A 300x200 picture, as the camera or gallery leaves it. */
	private static void writePhoto(File file) throws IOException {
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// A solid-colour PNG at full quality gives a file the cropper can load, and whose bytes
		// the server must return unchanged.
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the cropper the app started, presses done and hands its result back to the app. */
	private static File crop(Activity host) {
		// The app must have started CropImageActivity for a result; the same intent carries the
		// output file returned at the end.
		Intent cropIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		// it loads the picture behind a "please wait" dialog
		Dialog loading = ShadowDialog.getLatestDialog();
		Phone.idleUntil(() -> !loading.isShowing());
		cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		Phone.idleUntil(cropper::isFinishing);
		// The cropper's result code and intent are handed back as the system would deliver them,
		// and idling lets the app update its thumbnail.
		shadowOf(host).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		ShadowLooper.idleMainLooper();
		return new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** The thumbnail shows the cropped picture: square, 96 dp. */
	private static void assertThumbnail(View thumb) {
		Drawable picture = ((ImageView) thumb).getDrawable();
		// The side in pixels scales with density: 96 dp is 96 px at density 1.0 and 144 px at
		// density 1.5.
		int side = Math.round(96 * thumb.getResources().getDisplayMetrics().density);
		assertEquals(side, picture.getIntrinsicWidth());
		assertEquals(side, picture.getIntrinsicHeight());
	}

	/** The server keeps the cropped file as the user's avatar and serves it at the avatar URL. */
	private static void assertServed(StandInServer server, String name, File cropped) throws IOException {
		byte[] bytes = Files.readAllBytes(cropped.toPath());
		User user = new Gson().fromJson(server.user(name), User.class);
		// Both the stored avatar and the bytes fetched from the thumb URL must equal the cropped
		// file, so no step may re-encode it.
		assertArrayEquals(bytes, server.avatar(user.id));
		try (InputStream in = new URL(user.getAvatarURL("thumb")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	private static void type(View form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	private static int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	@Test
	public void galleryAvatarIsCroppedAndSentWithSignUp() throws IOException {
		StandInServer server = Phone.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		login.findViewById(R.id.btn_new_account).performClick();
		ShadowLooper.idleMainLooper();
		login.findViewById(R.id.btn_existing_photo).performClick();
		// The picker is answered with the uri of a photo written to the cache directory.
		Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(login.getCacheDir(), "picked.png");
		writePhoto(photo);
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		File cropped = crop(login);
		assertThumbnail(login.findViewById(R.id.img_thumb));

		View form = shown(login).getView();
		type(form, R.id.et_username, "eve");
		type(form, R.id.et_email, "eve@example.com");
		type(form, R.id.et_password, "eve-pass");
		type(form, R.id.et_confirm, "eve-pass");
		form.findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> shown(login) instanceof ProfileEditFragment);
		// with the cropped file gone the sign-up fails, and no account is made without its avatar
		ProfileEditFragment create = (ProfileEditFragment) shown(login);
		File kept = new File(cropped.getPath() + ".kept");
		// Renaming rather than deleting lets the same file be put back for the retry;
		// progressDialog turning null marks the failed attempt as over.
		assertTrue(cropped.renameTo(kept));
		create.getView().findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> create.progressDialog == null);
		assertNull(server.user("eve"));
		assertTrue(kept.renameTo(cropped));
		create.getView().findViewById(R.id.btn_continue).performClick();
		// The retry must create both the user and its avatar.
		Phone.idleUntil(() -> server.user("eve") != null && server.avatar(id(server.user("eve"))) != null);
		assertServed(server, "eve", cropped);
	}

	@Test
	public void anAvatarFileLeftByAnEarlierRunIsFetchedAgain() throws IOException {
		Phone.server();
		File dir = Files.createTempDirectory("cache").toFile();
		// The file name is the URL's path with its slashes and dot turned into hyphens, so the
		// cache looks it up for that URL; its single byte is no image.
		Files.write(new File(dir, "-system-avatars-1-thumb-ann-png").toPath(), new byte[] { 1 });
		ResponseCache running = ResponseCache.getDefault();
		// The default cache is swapped for one on the temporary folder and restored in finally, so
		// later tests keep the cache they ran with.
		ResponseCache.setDefault(new FileResponseCache(dir.getPath()));
		try {
			// A bitmap comes back even though the cached entry cannot decode, so the loader
			// fetched the picture again instead of using the cached byte.
			assertNotNull(ImageLoader.downloadBitmap("http://gameserver.example/system/avatars/1/thumb/ann.png"));
		} finally {
			ResponseCache.setDefault(running);
		}
	}

	@Test
	public void cameraAvatarIsCroppedAndUploadedOnProfileEdit() throws Exception {
		StandInServer server = Phone.server();
		Phone.signIn("ann@example.com", "ann-pass");
		MainActivity main = Phone.launch(MainActivity.class, null);
		Phone.idleUntil(() -> shown(main) instanceof ActivityFragment);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.ab_profile));
		ProfileActivity profile = Phone.launch(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
		Button edit = (Button) profile.findViewById(R.id.btn_friendship);
		Phone.idleUntil(() -> edit.getText().toString().equals(profile.getString(R.string.edit_profile)));
		edit.performClick();
		ShadowLooper.idleMainLooper();
		ImageView thumb = (ImageView) profile.findViewById(R.id.img_thumb);
		File cropped = null;
		// a second picture replaces the first one's thumbnail
		for (int shot = 0; shot < 2; shot++) {
			Drawable before = thumb.getDrawable();
			profile.findViewById(R.id.btn_candid_shot).performClick();
			// The camera is asked to capture into the file named by EXTRA_OUTPUT. The test writes
			// the photo there and returns RESULT_OK with an empty intent, as a camera that saved
			// the file does.
			Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			writePhoto(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());
			cropped = crop(profile);
			assertThumbnail(thumb);
			// Each shot must leave a new drawable in the thumbnail, so the second picture replaces
			// the first.
			assertNotSame(before, thumb.getDrawable());
		}

		// The first continue leads to the second step of editing, whose continue saves the profile
		// and uploads the last cropped file as account 1's avatar.
		profile.findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> shown(profile) instanceof ProfileEditFragment);
		shown(profile).getView().findViewById(R.id.btn_continue).performClick();
		Phone.idleUntil(() -> server.avatar(1) != null);
		assertServed(server, "ann", cropped);
	}
}
