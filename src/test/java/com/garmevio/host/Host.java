package com.garmevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.galnebex.ble.BleService;
import com.garmevio.activity.NotificationFetcherService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app under Robolectric, which records starts and binds but
 * creates nothing: it builds started activities and services, hands BleService's binder to
 * whoever binds it, switches Bluetooth on and runs the main looper while background work ends.
 * Nothing of the app's own work is done here.
 */
public final class Host {

	/** Services created so far, by class: a started service is created once, as on a phone. */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/** Activities built so far, to move them through their life cycle. */
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new IdentityHashMap<>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Bluetooth on with BLE, the external storage mounted, and BleService ready to be bound. */
	public static void boot() {
		stub.band.Band.reset();
		services.clear();
		activities.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BleService ble = create(BleService.class, new Intent(app(), BleService.class));
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BleService.class),
				ble.onBind(new Intent(app(), BleService.class)));
		// the phone's cameras (back, front) and its media store
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		// a media store as the app's (legacy-storage) system has it: Robolectric's fake refuses _data
		if (!(ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) instanceof Media)) {
			Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		}
	}

	/** The launcher activity of the manifest, as the phone's home screen starts it. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(intent);
	}

	public static <T extends Activity> T open(Class<T> type) {
		return type.cast(open(new Intent(app(), type)));
	}

	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			activities.put(controller.get(), controller);
			surfaces(controller.get().getWindow().getDecorView(), true);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the activity that was started last (from any activity or the application), or null. */
	public static Activity next() {
		startServices();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}

	/** Hands the result of a finished activity to the one that started it for a result. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Creates each service started since the last call, then hands it its start command. */
	public static void startServices() {
		ShadowApplication shadow = shadowOf(app());
		for (Intent intent; (intent = shadow.getNextStartedService()) != null;) {
			if (intent.getComponent() == null) {
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> controller = find(type);
				if (controller == null) {
					controller = Robolectric.buildService(type, intent).create();
					services.add(controller);
				}
				controller.withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = find(type);
		return controller == null ? null : type.cast(controller.get());
	}

	/**
	 * The phone's camera, gallery or crop app answering the picture request the activity started
	 * last: the camera writes the picture where EXTRA_OUTPUT says, the gallery hands back the
	 * picture (from the media store), the crop app hands back its input scaled to outputX x
	 * outputY as "data". A null picture: the user backs out of the app.
	 */
	public static void pictureApp(Activity activity, Bitmap picture) {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (started.requestCode < 0);
		Intent request = started.intent, result = new Intent();
		if (picture == null) {
			shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
			idle();
			return;
		}
		try {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
				Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream os = app().getContentResolver().openOutputStream(out)) {
					picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
				result = null;
			} else if (Intent.ACTION_PICK.equals(request.getAction())) {
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), System.nanoTime() + ".jpg");
				file.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(file)) {
					picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
				}
				result.setData(MediaStore.scanFile(app().getContentResolver(), file));
			} else {
				Bitmap in;
				try (InputStream is = app().getContentResolver().openInputStream(request.getData())) {
					in = BitmapFactory.decodeStream(is);
				}
				result.putExtra("data", Bitmap.createScaledBitmap(in, request.getIntExtra("outputX", in.getWidth()),
						request.getIntExtra("outputY", in.getHeight()), true));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}

	private static <T extends Service> T create(Class<T> type, Intent intent) {
		ServiceController<T> controller = Robolectric.buildService(type, intent).create();
		services.add(controller);
		return controller.get();
	}

	private static ServiceController<? extends Service> find(Class<? extends Service> type) {
		for (ServiceController<? extends Service> controller : services) {
			if (controller.get().getClass() == type) {
				return controller;
			}
		}
		return null;
	}

	/** The phone's call state changes (TelephonyManager.CALL_STATE_*), with the broadcast the phone sends. */
	public static void callState(int state, String number) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		String[] names = { TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK };
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, names[state]);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app().sendBroadcast(intent);
		idle();
	}

	/** An SMS arrives: SMS_RECEIVED with its 3GPP SMS-DELIVER PDU (international sender, GSM 7-bit text). */
	public static void sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0);// no service centre
		pdu.write(0x04);// SMS-DELIVER, no more messages
		pdu.write(digits.length());
		pdu.write(0x91);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0);// protocol
		pdu.write(0);// GSM 7-bit
		Calendar now = Calendar.getInstance();
		int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
		for (int v : stamp) {
			pdu.write(v % 10 << 4 | v / 10);
		}
		pdu.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
				pdu.write(acc & 0xff);
			}
		}
		if (bits > 0) {
			pdu.write(acc);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		app().sendBroadcast(intent);
		idle();
	}

	/** Another app, installed on the phone. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Another app posts a notification: the app's accessibility service (bound once) hears of it. */
	public static void notificationPosted(String packageName, Notification notification) {
		NotificationFetcherService watcher = service(NotificationFetcherService.class);
		if (watcher == null) {
			watcher = create(NotificationFetcherService.class, new Intent(app(), NotificationFetcherService.class));
		}
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		event.setParcelableData(notification);
		watcher.onAccessibilityEvent(event);
		idle();
	}

	/** A location fix from the network provider, as the phone's location service gives it. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper (delayed posts, timers). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper while background threads (AsyncTasks, the band's radio) finish, until
	 * the condition holds; false when it still doesn't after ten seconds.
	 */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** The screen turns: the activity saves its state and goes, and is made again from it; returns the new one. */
	public static Activity turn(Activity activity) {
		Bundle state = new Bundle();
		activities.remove(activity).pause().saveInstanceState(state).stop().destroy();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state);
		activities.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Another screen comes over it: paused, stopped, its surfaces gone. */
	public static void cover(Activity activity) {
		activities.get(activity).pause();
		surfaces(activity.getWindow().getDecorView(), false);
		activities.get(activity).stop();
		idle();
	}

	/** The screen over it has gone: it comes back and gets its surfaces again. */
	public static void uncover(Activity activity) {
		activities.get(activity).restart().resume();
		surfaces(activity.getWindow().getDecorView(), true);
		idle();
	}

	/** The window manager gives (or takes) the surfaces of a shown window's SurfaceViews. */
	private static void surfaces(View view, boolean shown) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
				if (shown) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	/**
	 * A song on the phone: its file in the music folder, its row in the media store (as the media
	 * scanner adds it) and its media for the player.
	 */
	public static void song(String title, String artist, int millis) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		dir.mkdirs();
		File file = new File(dir, title + ".mp3");
		new FileOutputStream(file).close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, file.getPath());
		row.put(MediaStore.Audio.Media.TITLE, title);
		row.put(MediaStore.Audio.Media.ARTIST, artist);
		row.put(MediaStore.Audio.Media.DURATION, millis);
		row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** The phone's media store: a table for songs and one for pictures, with the columns used. */
	public static class Media extends ContentProvider {
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			for (String kind : new String[] { "audio", "images" }) {
				db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
						+ " duration INTEGER, is_music INTEGER, mime_type TEXT, datetaken INTEGER)");
			}
			return true;
		}

		private static String table(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * MediaStore.scanFile (the framework calls it for a camera intent's file:// EXTRA_OUTPUT
		 * from an app targeting below 30): the picture's row, whose content:// Uri reads and
		 * writes the file.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (!"scan_file".equals(method)) {
				return null;
			}
			File file = new File(arg);
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, arg);
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			resolver.registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(file)));
			resolver.registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(file)));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		private static <T> T stream(Callable<T> open) {
			try {
				return open.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
