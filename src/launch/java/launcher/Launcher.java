package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import carfeed.CarFeedServer;
import ru.elrevik.Fleet.MainActivity;
import ru.elrevik.Fleet.R;

/**
 * Starts the app as the phone would, under Robolectric: the host's part only. It serves the car
 * feed on 127.0.0.1, points the app at it, answers the start notice with OK, waits for the first
 * fetch, prints what the main screen shows and saves a picture of it to target/main-screen.png.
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
		CarFeedServer feed = CarFeedServer.serveFile("stubs/carfeed/cars.json");
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
					.edit().putString(MainActivity.FEED_URL_PREF, feed.getUrl()).commit();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			TextView lastUpdate = activity.findViewById(R.id.lastUpdate);
			for (int i = 0; i < 400 && lastUpdate.getText().length() == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();

			final GoogleMap[] map = new GoogleMap[1];
			((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map[0] = googleMap;
				}
			});
			shadowOf(Looper.getMainLooper()).idle();
			int carPins = 0;
			for (Marker marker : map[0].getMarkers()) {
				if (marker.getTitle() == null) {
					carPins++;
				}
			}
			System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
			System.out.println(lastUpdate.getText());
			System.out.println("Car pins on the map: " + carPins);

			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to target/main-screen.png");
		} finally {
			feed.stop();
		}
	}
}
