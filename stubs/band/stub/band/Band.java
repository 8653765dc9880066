/*
 * Stand-in for the wristband (a device these machines lack), written for this project, on
 * Robolectric's Bluetooth shadows. It advertises to the app's LE scan, takes the GATT connection
 * (service 0x0A60: write 0x0A66, notify 0x0A67 with its 0x2902 descriptor) and answers each frame
 * the app writes from what it stores, on its own thread, as a radio does. Flashed by the DFU
 * stand-in, it reports the new image's version.
 */
package stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public final class Band {

	static final UUID SERVICE = uuid(0x0A60), WRITE = uuid(0x0A66), NOTIFY = uuid(0x0A67), CONFIG = uuid(0x2902);
	/** The band's own keys, sent as F0 frames. */
	public static final int SHUTTER = 2, PLAY_PAUSE = 5, NEXT = 6, PREVIOUS = 7;
	/** Sleep stages for addNight. */
	public static final int DEEP = 1, LIGHT = 2, AWAKE = 3;

	private static final List<Band> bands = new ArrayList<>();

	private final String mac;
	private final int rssi;
	private final BluetoothDevice device;
	private final byte[] scanRecord;
	private final ScheduledThreadPoolExecutor radio;
	private volatile Link link;

	// What it stores
	private int battery = 100, firmware = 1, deviceId;
	private long clockOffset;// band time minus this machine's time
	private boolean bound;
	private final TreeMap<String, int[]> days = new TreeMap<>();// date -> steps per hour
	private final Set<String> daysSynced = new HashSet<>();
	private String dayShown;
	private final TreeMap<Long, int[]> sessions = new TreeMap<>();// yy,MM,dd,HH,mm,ss,type,steps,seconds
	private final TreeMap<String, int[]> nights = new TreeMap<>();// wake date -> endH,endM,(stage,minutes)...
	private final Set<String> nightsSynced = new HashSet<>();
	private String nightShown;
	private int workFlag, workType, workSteps;// live workout: flag 0 none, 1 running, 2 paused
	private long workStart, workSpent, workSince;
	private int alerting;
	private String alertText = "";
	private final Map<Integer, byte[]> frames = new HashMap<>();

	private Band(String name, String mac, int rssi) {
		this.mac = mac;
		this.rssi = rssi;
		deviceId = Integer.parseInt(mac.replace(":", "").substring(8), 16);
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {// flashed by the DFU updater, it runs the new image
				if (intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0) == DfuBaseService.PROGRESS_COMPLETED
						&& Band.this.mac.equals(intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))) {
					setFirmware(imageVersion(intent.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)));
				}
			}
		}, new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		scanRecord = new byte[Math.max(62, 9 + n.length)];
		byte[] head = { 2, 0x01, 0x06, 3, 0x03, 0x60, 0x0A, (byte) (n.length + 1), 0x09 };// flags, service 0x0A60, complete name
		System.arraycopy(head, 0, scanRecord, 0, head.length);
		System.arraycopy(n, 0, scanRecord, head.length, n.length);
		radio = new ScheduledThreadPoolExecutor(1, r -> {
			Thread t = new Thread(r, "band " + mac);
			t.setDaemon(true);
			return t;
		}, new ThreadPoolExecutor.DiscardPolicy());// switched off, it answers nothing
		radio.scheduleWithFixedDelay(guard(this::advertise), 0, 250, TimeUnit.MILLISECONDS);
	}

	/** A band in range, advertising until a phone connects; the scan reports it with this rssi. */
	public static Band install(String name, String mac, int rssi) {
		Band band = new Band(name, mac, rssi);
		synchronized (bands) {
			bands.add(band);
		}
		return band;
	}

	/** An image's version: the first byte of its first Intel HEX data record (":10000000VV..."). */
	private static int imageVersion(String path) {
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			return Integer.parseInt(in.readLine().substring(9, 11), 16);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Switches every band off (each test starts without any). */
	public static void reset() {
		synchronized (bands) {
			for (Band band : bands) {
				band.radio.shutdownNow();
			}
			for (Band band : bands) {
				try {
					band.radio.awaitTermination(1, TimeUnit.SECONDS);// what it was saying is cut off, not sent later
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			bands.clear();
		}
	}

	// ---------------------------------------------------------------- for the tests

	/** Steps counted in one hour (0..23) of a day (yyyy-MM-dd). */
	public synchronized void putHourSteps(String date, int hour, int steps) {
		day(date)[hour] = steps;
	}

	/** A workout kept on the band: start yyyy-MM-dd HH:mm:ss, sport type, steps, seconds. */
	public synchronized void addSession(String start, int type, int steps, int seconds) {
		String[] t = start.split("\\D+");
		int[] s = { Integer.parseInt(t[0]) - 2000, Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(t[3]),
				Integer.parseInt(t[4]), Integer.parseInt(t[5]), type, steps, seconds };
		sessions.put(stamp(s), s);
	}

	/** A night that ended on date (yyyy-MM-dd) at endHour:endMinute, as stage, minutes pairs (DEEP, LIGHT, AWAKE). */
	public synchronized void addNight(String date, int endHour, int endMinute, int... stages) {
		List<Integer> n = new ArrayList<>(Arrays.asList(endHour, endMinute));
		for (int i = 0; i + 1 < stages.length; i += 2) {
			for (int left = stages[i + 1]; left > 0; left -= 255) {// one byte of minutes per entry
				n.add(stages[i]);
				n.add(Math.min(left, 255));
			}
		}
		nights.put(date, n.stream().mapToInt(Integer::intValue).toArray());
	}

	public synchronized void setBattery(int percent) {
		battery = percent;
	}

	public synchronized void setFirmware(int version) {
		firmware = version;
	}

	/** The wearer walks: the steps count in the band's current hour, and in a running workout, which the band reports. */
	public void walk(int steps) {
		byte[] push = null;
		synchronized (this) {
			Calendar c = now();
			day(date(c))[c.get(Calendar.HOUR_OF_DAY)] += steps;
			if (workFlag == 1) {
				workSteps += steps;
				push = workout(1);
			}
		}
		if (push != null) {
			send(push);
		}
	}

	/** Presses the band's key: SHUTTER, PLAY_PAUSE, NEXT or PREVIOUS (an F0 frame to the app). */
	public void press(int key) {
		byte[] f = head(0xF0);
		f[3] = (byte) key;
		send(f);
	}

	/** The link is lost (out of range, battery out, restart): the app is told it is disconnected. */
	public void drop() {
		radio.execute(guard(() -> {
			Link l = link;
			if (l != null) {
				shadowOf(l.gatt).notifyDisconnection(mac);
			}
		}));
	}

	/** The last frame the app wrote with this command (byte 2), as written; null if none came. */
	public synchronized byte[] lastFrame(int cmd) {
		byte[] f = frames.get(cmd & 0xff);
		return f == null ? null : f.clone();
	}

	public boolean isConnected() {
		return link != null;
	}

	public synchronized boolean isBound() {
		return bound;
	}

	/** The band's clock, as the app last set it. */
	public synchronized Calendar time() {
		return now();
	}

	/** The reminder the band is vibrating for (0x20 type), 0 when none. */
	public synchronized int alerting() {
		return alerting;
	}

	/** The text sent with the reminder, if any. */
	public synchronized String alertText() {
		return alertText;
	}

	// ---------------------------------------------------------------- the radio

	private void advertise() {
		if (link != null || radio.isShutdown()) {
			return;
		}
		Object[] scans;
		try {
			scans = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().toArray();
		} catch (RuntimeException e) {// the scan list changed meanwhile, or the test is over: next time
			return;
		}
		for (Object scan : scans) {
			((BluetoothAdapter.LeScanCallback) scan).onLeScan(device, rssi, scanRecord.clone());
		}
	}

	/** connectGatt on this band's address: the shadow made the gatt with the app's callback. */
	private void connected(BluetoothGatt gatt) {
		link = new Link(gatt);
		later(guard(gatt::connect));// the shadow's connect() reports STATE_CONNECTED through the link
	}

	private void send(byte[] frame) {
		radio.execute(guard(() -> {
			Link l = link;
			if (l != null) {
				l.tell(frame);
			}
		}));
	}

	/** Runs on the band's thread once the calling thread has returned from the call and waits or is gone. */
	private void later(Runnable r) {
		later(r, 500);
	}

	/** The same, waiting at most that long (ms) for the caller. */
	private void later(Runnable r, long most) {
		Thread caller = Thread.currentThread();
		radio.execute(guard(() -> {
			long end = System.currentTimeMillis() + most;
			while (caller != Thread.currentThread() && caller.getState() == Thread.State.RUNNABLE
					&& System.currentTimeMillis() < end) {
				LockSupport.parkNanos(200000);
			}
			if (!radio.isShutdown()) {
				r.run();
			}
		}));
	}

	private static Runnable guard(Runnable r) {
		return () -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		};
	}

	/**
	 * One connection. The shadow gatt calls this (as its callback) synchronously from the app's
	 * calls; the link hands each event on to the app's callback later, on the band's thread.
	 */
	private final class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notifyChar;
		boolean notifying;

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			app = shadow.getGattCallback();
			BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			notifyChar.addDescriptor(new BluetoothGattDescriptor(CONFIG,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(write);
			service.addCharacteristic(notifyChar);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notifyChar);
			shadow.setGattCallback(this);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			later(() -> {
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					notifying = false;
					if (link == this) {
						link = null;
					}
				}
				app.onConnectionStateChange(gatt, status, newState);
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			later(() -> app.onServicesDiscovered(gatt, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			byte[] value = descriptor.getValue().clone();
			later(() -> {
				notifying = (value[0] & BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0]) != 0;
				app.onDescriptorWrite(gatt, descriptor, status);
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] frame = c.getValue().clone();
			later(() -> {
				app.onCharacteristicWrite(gatt, c, status);
				if (link != this) {
					return;
				}
				byte[] reply;
				synchronized (Band.this) {
					reply = answer(frame);
				}
				tell(reply);
				if ((frame[2] & 0xff) == 0x30) {// OTA: the band restarts into its updater
					shadowOf(gatt).notifyDisconnection(mac);
				}
			}, 30);// no caller waits on a write: answered within a radio's round trip, however long the caller runs on
		}

		void tell(byte[] frame) {
			if (notifying) {
				notifyChar.setValue(frame);
				app.onCharacteristicChanged(gatt, notifyChar, frame);
			}
		}
	}

	// ---------------------------------------------------------------- the protocol

	/** The reply to one frame from the app (16 bytes, command in byte 2, numbers little-endian). */
	private byte[] answer(byte[] in) {
		byte[] f = Arrays.copyOf(in, Math.max(16, in.length));
		int cmd = f[2] & 0xff;
		frames.put(cmd, in.clone());
		byte[] r = Arrays.copyOf(f, 16);// the settings are kept and echoed
		switch (cmd) {
		case 0x01: {// time
			Calendar c = Calendar.getInstance();
			c.set(u16(f, 3), u8(f, 5) - 1, u8(f, 6), u8(f, 7), u8(f, 8), u8(f, 9));
			clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
			break;
		}
		case 0x07:// 1 bind, 2 unbind; the echo tells the state taken
			bound = f[3] == 1;
			break;
		case 0x0A: {// device info
			int[] h = day(date(now()));
			r = head(cmd);
			r[3] = (byte) battery;
			r[4] = (byte) firmware;
			put(r, 5, 4, sum(h));
			put(r, 9, 2, activeMinutes(h));
			r[11] = (byte) workFlag;
			put(r, 12, 2, deviceId);
			break;
		}
		case 0x0B: {// the band's time, laid out as 01
			Calendar c = now();
			r = head(cmd);
			put(r, 3, 2, c.get(Calendar.YEAR));
			r[5] = (byte) (c.get(Calendar.MONTH) + 1);
			r[6] = (byte) c.get(Calendar.DAY_OF_MONTH);
			r[7] = (byte) c.get(Calendar.HOUR_OF_DAY);
			r[8] = (byte) c.get(Calendar.MINUTE);
			r[9] = (byte) c.get(Calendar.SECOND);
			r[10] = (byte) ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);// Monday 0 .. Sunday 6
			break;
		}
		case 0x11: {// sessions, newest first: the one before the time asked, all zero at the end
			int[] asked = new int[6];
			for (int i = 0; i < 6; i++) {
				asked[i] = u8(f, 3 + i);
			}
			long key = stamp(asked);
			Map.Entry<Long, int[]> e = key == 0 ? sessions.lastEntry() : sessions.lowerEntry(key);
			r = head(cmd);
			if (e != null) {
				int[] s = e.getValue();
				for (int i = 0; i < 7; i++) {
					r[3 + i] = (byte) s[i];
				}
				put(r, 10, 2, s[7]);
				put(r, 12, 2, s[8]);
			}
			break;
		}
		case 0x13: {// the oldest day not synced yet (today always comes, last)
			String today = date(now());
			List<String> left = new ArrayList<>();
			for (String d : days.keySet()) {
				if (!daysSynced.contains(d) && d.compareTo(today) < 0) {
					left.add(d);
				}
			}
			left.add(today);
			left.sort(null);
			dayShown = left.get(0);
			int[] h = day(dayShown);
			r = head(cmd);
			putDate(r, dayShown);
			put(r, 7, 4, sum(h));
			put(r, 11, 2, activeMinutes(h));
			put(r, 13, 2, 5);// 24 hours, 5 a packet
			r[15] = (byte) left.size();
			break;
		}
		case 0x14: {// hours (serial-1)*5+i of the day shown
			int serial = u16(f, 3);
			int[] h = day(dayShown == null ? date(now()) : dayShown);
			r = head(cmd);
			int n = 0;
			for (int hour = (serial - 1) * 5; serial >= 1 && n < 5 && hour < 24; hour++, n++) {
				put(r, 6 + n * 2, 2, Math.min(h[hour], 0xFFFF));
			}
			r[3] = (byte) (n * 2);
			put(r, 4, 2, serial);
			break;
		}
		case 0x15:// the day arrived
			if (!dateOf(f).equals(date(now()))) {
				daysSynced.add(dateOf(f));
			}
			break;
		case 0x16: {// the oldest night not synced yet (last night's stays)
			String today = date(now());
			nightShown = null;
			for (String d : nights.keySet()) {
				if (!nightsSynced.contains(d) || d.equals(today)) {
					nightShown = d;
					break;
				}
			}
			r = head(cmd);
			putDate(r, nightShown == null ? today : nightShown);
			if (nightShown != null) {
				int[] n = nights.get(nightShown);
				int bed = 0, asleep = 0, awake = 0;
				for (int i = 2; i < n.length; i += 2) {
					bed += n[i + 1];
					if (n[i] == DEEP || n[i] == LIGHT) {
						asleep += n[i + 1];
					} else if (i > 2 && (n[i - 2] == DEEP || n[i - 2] == LIGHT)) {// woke up
						awake++;
					}
				}
				r[7] = (byte) n[0];
				r[8] = (byte) n[1];
				put(r, 9, 2, bed);
				put(r, 11, 2, asleep);
				r[13] = (byte) awake;
				put(r, 14, 2, ((n.length - 2) / 2 + 4) / 5);
			}
			break;
		}
		case 0x19: {// light and deep minutes of the night shown
			int light = 0, deep = 0;
			int[] n = nightShown == null ? new int[2] : nights.get(nightShown);
			for (int i = 2; i < n.length; i += 2) {
				light += n[i] == LIGHT ? n[i + 1] : 0;
				deep += n[i] == DEEP ? n[i + 1] : 0;
			}
			r = head(cmd);
			put(r, 3, 2, light);
			put(r, 5, 2, deep);
			break;
		}
		case 0x17: {// stages (serial-1)*5+i of the night shown
			int serial = u16(f, 3);
			int[] n = nightShown == null ? new int[2] : nights.get(nightShown);
			r = head(cmd);
			int k = 0;
			for (int i = 2 + (serial - 1) * 10; serial >= 1 && k < 5 && i < n.length; i += 2, k++) {
				r[6 + k * 2] = (byte) n[i];
				r[7 + k * 2] = (byte) n[i + 1];
			}
			r[3] = (byte) (k * 2);
			put(r, 4, 2, serial);
			break;
		}
		case 0x18:// the night arrived
			nightsSynced.add(dateOf(f));
			break;
		case 0x20: {// reminder: type, length (chars + 1), serial, up to 10 chars a packet
			alerting = u8(f, 3);
			if (u8(f, 5) <= 1) {
				alertText = "";
			}
			StringBuilder text = new StringBuilder(alertText);
			for (int i = 0; i < u8(f, 4) - 1; i++) {
				text.append((char) u8(f, 6 + i));
			}
			alertText = text.toString();
			break;
		}
		case 0x21:
			if (u8(f, 3) == alerting) {
				alerting = 0;
			}
			break;
		case 0x41: {// live workout: 1 start or go on, 2 pause, 0 end; the phone records it, the band's sessions are its own
			int flag = u8(f, 3), was = workFlag;
			long t = SystemClock.uptimeMillis();// the app's clock
			if (was == 1 && flag != 1) {
				workSpent += t - workSince;
			}
			if (flag == 1 && was == 0) {
				workType = u8(f, 4);
				workSteps = 0;
				workSpent = 0;
				workStart = System.currentTimeMillis() + clockOffset;
			}
			if (flag == 1 && was != 1) {
				workSince = t;
			}
			workFlag = was == 0 && flag == 2 ? 0 : flag;
			r = workout(flag);
			break;
		}
		default:// 02 profile, 03 alarm, 04 goal, 08 sit, 09 anti-loss, F2 camera/music, F3, 30 OTA ...
			break;
		}
		return r;
	}

	/** A 41 frame: flag, type, start h m s, steps so far, seconds so far. */
	private byte[] workout(int flag) {
		byte[] r = head(0x41);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(workStart);
		long spent = workSpent + (workFlag == 1 ? SystemClock.uptimeMillis() - workSince : 0);
		r[3] = (byte) flag;
		r[4] = (byte) workType;
		r[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		r[6] = (byte) c.get(Calendar.MINUTE);
		r[7] = (byte) c.get(Calendar.SECOND);
		put(r, 8, 2, workSteps);
		put(r, 10, 2, (int) (spent / 1000));
		return r;
	}

	private int[] day(String date) {
		return days.computeIfAbsent(date, d -> new int[24]);
	}

	private Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return c;
	}

	private static String date(Calendar c) {
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static String dateOf(byte[] f) {
		return String.format("%04d-%02d-%02d", u16(f, 3), u8(f, 5), u8(f, 6));
	}

	private static void putDate(byte[] r, String date) {
		String[] d = date.split("-");
		put(r, 3, 2, Integer.parseInt(d[0]));
		r[5] = (byte) Integer.parseInt(d[1]);
		r[6] = (byte) Integer.parseInt(d[2]);
	}

	private static int sum(int[] hours) {
		return Arrays.stream(hours).sum();
	}

	/** Minutes spent walking: at about 100 steps a minute, at most 60 an hour. */
	private static int activeMinutes(int[] hours) {
		return Arrays.stream(hours).map(s -> Math.min(60, (s + 99) / 100)).sum();
	}

	/** yyMMddHHmmss as one number, to order sessions. */
	private static long stamp(int[] t) {
		long k = 0;
		for (int i = 0; i < 6; i++) {
			k = k * 100 + t[i];
		}
		return k;
	}

	private static byte[] head(int cmd) {
		byte[] r = new byte[16];
		r[0] = (byte) 0xA6;
		r[1] = 0x27;
		r[2] = (byte) cmd;
		return r;
	}

	private static void put(byte[] r, int at, int len, int value) {
		for (int i = 0; i < len; i++) {
			r[at + i] = (byte) (value >> (8 * i));
		}
	}

	private static int u8(byte[] f, int at) {
		return f[at] & 0xff;
	}

	private static int u16(byte[] f, int at) {
		return u8(f, at) | u8(f, at + 1) << 8;
	}

	private static UUID uuid(int short16) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16));
	}
}
