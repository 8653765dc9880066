package com.garmevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnebex.http.HttpClientUtil;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import stub.band.Band;
import stub.server.StubServer;

/**
 * Starts the app as a phone would, beside the stand-in server and a stand-in band: the
 * application from the manifest, then the launcher activity, which goes on to the login screen. Prints the screen reached and
 * saves a picture of it as target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		StubServer server = StubServer.start(Integer.getInteger("server.port", 8001));
		HttpClientUtil.server = "http://127.0.0.1:" + server.port();
		try {
			Host.boot();
			Band.install("YDY-Band", "C8:0F:10:00:00:01", -50); // a wristband nearby, to be found and bound
			Activity screen = Host.launch();
			Host.advance(2500);
			for (Activity next; (next = Host.next()) != null;) {
				screen = next;
			}
			System.out.println("Screen reached: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			print(root);
			save(root, new File("target/screen.png"));
			System.out.println("Picture saved: target/screen.png");
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] (" + ((TextView) view).getHint() + ")");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private static void save(View root, File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
