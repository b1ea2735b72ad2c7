package ru.elrevik.Fleet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class Utils
{
	/**
	 * Russian word form for a count: one for 1, 21, 101; few for 2-4, 22-24; many for 0, 5-20,
	 * 25-30 and the teens 111-114.
	 */
	public static String Decline(int count, String one, String few, String many) {
		int lastTwo = Math.abs(count) % 100;
		int last = lastTwo % 10;
		if (lastTwo >= 11 && lastTwo <= 14) {
			return many;
		}
		if (last == 1) {
			return one;
		}
		if (last >= 2 && last <= 4) {
			return few;
		}
		return many;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The AZS icon of "delimobil" or "car5", sizeDp wide and high.
	 */
	public static BitmapDescriptor getAzsIcon(String provider, int sizeDp) {
		Resources resources = AnalyticsApplication.getAppContext().getResources();
		int iconId = provider.equals("car5") ? R.drawable.azs_car5_preferences : R.drawable.azs_deli_preferences;
		int size = (int) (sizeDp * resources.getDisplayMetrics().density);
		return BitmapDescriptorFactory.fromBitmap(scaleBitmap(BitmapFactory.decodeResource(resources, iconId), size, size));
	}
}
