package com.garmevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.galnebex.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Bluetooth on with BLE, the external storage mounted, and BleService ready to be bound. */
	public static void boot() {
		stub.band.Band.reset();
		services.clear();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BleService ble = create(BleService.class, new Intent(app(), BleService.class));
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BleService.class),
				ble.onBind(new Intent(app(), BleService.class)));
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
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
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

	/** A location fix from the network provider, as the phone's location service gives it. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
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
}
