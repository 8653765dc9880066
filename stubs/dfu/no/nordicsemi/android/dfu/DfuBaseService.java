/*
 * Stand-in for the Nordic DFU library's service, written for this project. The band's firmware
 * updater is a device, so this goes through the firmware file as an upload would and reports
 * its progress by broadcast, without a radio.
 */
package no.nordicsemi.android.dfu;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DfuBaseService extends IntentService {

	private static final String TAG = "DfuBaseService";

	public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final String EXTRA_FILE_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";

	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";

	public static final int PROGRESS_CONNECTING = -1;
	public static final int PROGRESS_STARTING = -2;
	public static final int PROGRESS_DISCONNECTING = -5;
	public static final int PROGRESS_COMPLETED = -6;

	/** BROADCAST_ERROR's EXTRA_DATA: the firmware file could not be read. */
	public static final int ERROR_FILE_IO_EXCEPTION = 0x1004;

	/** Bytes per packet, as a BLE write carries them. */
	private static final int PACKET_SIZE = 20;

	public DfuBaseService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
		String path = intent.getStringExtra(EXTRA_FILE_PATH);
		int fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 0);
		Log.i(TAG, "update " + name + " (" + address + ") with " + path + ", type " + fileType);

		File file = path == null ? null : new File(path);
		if (file == null || !file.canRead()) {
			sendError(ERROR_FILE_IO_EXCEPTION);
			return;
		}
		sendProgress(PROGRESS_CONNECTING);
		sendProgress(PROGRESS_STARTING);
		long total = file.length();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] packet = new byte[PACKET_SIZE];
			long sent = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(packet)) > 0) {
				sent += n;
				int percent = (int) (sent * 100 / total);
				if (percent != lastPercent) {
					sendProgress(percent);
					lastPercent = percent;
				}
			}
			if (lastPercent != 100) {
				sendProgress(100);
			}
		} catch (IOException e) {
			sendError(ERROR_FILE_IO_EXCEPTION);
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		sendProgress(PROGRESS_DISCONNECTING);
		Intent done = new Intent(BROADCAST_PROGRESS);// the device now runs the image: which device, which image
		done.putExtra(EXTRA_DATA, PROGRESS_COMPLETED);
		done.putExtra(EXTRA_DEVICE_ADDRESS, address);
		done.putExtra(EXTRA_FILE_PATH, path);
		sendBroadcast(done);
	}

	private void sendProgress(int progress) {
		Intent broadcast = new Intent(BROADCAST_PROGRESS);
		broadcast.putExtra(EXTRA_DATA, progress);
		sendBroadcast(broadcast);
	}

	private void sendError(int error) {
		Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DATA, error);
		sendBroadcast(broadcast);
	}
}
