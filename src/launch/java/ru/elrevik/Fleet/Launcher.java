package ru.elrevik.Fleet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone would, under Robolectric: the host's part only. Through MapScreen it
 * serves the car feed on 127.0.0.1, points the app at it, answers the start notice with OK and
 * waits for the first fetch; then it prints what the main screen shows and saves a picture of it
 * to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			System.out.println("Title: " + screen.title());
			System.out.println(((TextView) screen.activity.findViewById(R.id.lastUpdate)).getText());
			System.out.println("Car pins on the map: " + screen.carPins().size());

			View decor = screen.activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to target/main-screen.png");
		}
	}
}
