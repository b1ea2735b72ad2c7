/*
 * Draws car markers for a Google Maps cluster manager, using icon descriptors cached in static
 * maps that all instances share. Full-size icons come from an asset path in the car's pin data and
 * are scaled to the pin's dp size using the display density. The small and tiny variants are
 * decoded from four fuel-level resources and shrunk to a half or a quarter. The static context and
 * density start from the application context and are replaced by each new renderer's context.
 * Groups of six or more cars are drawn as one cluster.
 */
package ru.elrevik.Fleet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import ru.elrevik.Fleet.json.CarInfo;

//класс для использования кастомных пинов
public class CustomIconRenderer extends DefaultClusterRenderer<CarInfo>
{
	/**
	 * Initialized when the class loads, so the static icon methods work before any renderer
	 * exists; the constructor overwrites it.
	 */
	private static Context mContext = AnalyticsApplication.getAppContext();
	private static float mDensity = mContext.getResources().getDisplayMetrics().density;
	/**
	 * Keyed by the pin's asset path; failed loads are not stored, so they are retried on the next
	 * call.
	 */
	private static HashMap<String, BitmapDescriptor> mPinIconDescriptors = new HashMap<>();
	/**
	 * Keyed by fuel level; levels outside 0 to 3 store null, which the lookup treats as a miss.
	 */
	private static HashMap<Integer, BitmapDescriptor> mSmallPinIconDescriptors = new HashMap<>();
	private static HashMap<Integer, BitmapDescriptor> mSuperSmallPinIconDescriptors = new HashMap<>();

	public CustomIconRenderer(Context context, GoogleMap map, ClusterManager clusterManager) {
		super(context, map, clusterManager);
		mContext = context;
		mDensity = mContext.getResources().getDisplayMetrics().density;
	}

	//установливаем значок, перед тем как рисуем обекты
	@Override
	protected void onBeforeClusterItemRendered(CarInfo item, MarkerOptions markerOptions) {
		// The icon is set before the default renderer finishes the options, so it applies to the
		// marker.
		markerOptions.icon(getIcon(item));
		super.onBeforeClusterItemRendered(item, markerOptions);
	}

	// кластеризация начинается при количестве меток равном 6
	@Override
	protected boolean shouldRenderAsCluster(Cluster<CarInfo> cluster) {
		// A size of 5 stays as separate markers, while 6 or more render as one cluster.
		return cluster.getSize() > 5;
	}
	//возвращаем пин в 4-ре раза меньший, чем обычно используем
	public static BitmapDescriptor getSuperSmallIcon(CarInfo item) {
		BitmapDescriptor iconDescriptor = mSuperSmallPinIconDescriptors.get(item.fuelLevel);
		if (iconDescriptor == null) {
			Bitmap icon = null;
			// Any other level leaves icon null, so the method returns null.
			switch (item.fuelLevel) {
				case 0:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_na);
					break;
				case 1:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_low);
					break;
				case 2:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_half);
					break;
				case 3:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_full);
					break;
			}

			Bitmap resizedBitmapIcon = null;
			if (icon != null) {
				// Integer division by 4, for example 96x96 becomes 24x24.
				resizedBitmapIcon = Utils.scaleBitmap(icon, icon.getWidth() / 4, icon.getHeight() / 4);
			}
			if (resizedBitmapIcon != null) {
				iconDescriptor = BitmapDescriptorFactory.fromBitmap(resizedBitmapIcon);
			}
			// Storing null does not stop a retry, because a null lookup result reruns this block.
			mSuperSmallPinIconDescriptors.put(item.fuelLevel, iconDescriptor);
		}
		return iconDescriptor;
	}

	//возвращаем пин в 2-а раза меньший, чем обычно используем
	public static BitmapDescriptor getSmallIcon(CarInfo item) {
		BitmapDescriptor iconDescriptor = mSmallPinIconDescriptors.get(item.fuelLevel);
		if (iconDescriptor == null) {
			Bitmap icon = null;
			switch (item.fuelLevel) {
				case 0:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_na);
					break;
				case 1:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_low);
					break;
				case 2:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_half);
					break;
				case 3:
					icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pins_small_full);
					break;
			}

			Bitmap resizedBitmapIcon = null;
			if (icon != null) {
				// Integer division by 2, for example 96x96 becomes 48x48.
				resizedBitmapIcon = Utils.scaleBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2);
			}
			if (resizedBitmapIcon != null) {
				iconDescriptor = BitmapDescriptorFactory.fromBitmap(resizedBitmapIcon);
			}
			mSmallPinIconDescriptors.put(item.fuelLevel, iconDescriptor);
		}
		return iconDescriptor;
	}

	//возвращаем пин обычных размеров
	public static BitmapDescriptor getIcon(CarInfo item) {
		//если значок для данного автомобиля уже есть, то вернуть его
		BitmapDescriptor iconDescriptor = mPinIconDescriptors.get(item.mPin.mUrl);
		//если не задан, то загрузить
		Bitmap icon = null;
		if (iconDescriptor == null) {
			// Assets are read on the calling thread the first time a path is seen.
			icon = loadImageFromAssets(item);
			if (icon != null) {
				iconDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
				mPinIconDescriptors.put(item.mPin.mUrl, iconDescriptor);
			}
		}
		return iconDescriptor;
	}


	private static Bitmap loadImageFromAssets(CarInfo item) {
		AssetManager assetManager = mContext.getAssets();
		InputStream in = null;
		Bitmap bitmapIcon = null;
		String assetPath = item.mPin.mUrl;
		try {
			in = assetManager.open(assetPath.substring(1));//убирает первый слеш
			bitmapIcon = BitmapFactory.decodeStream(in);
		} catch (IOException ex) {
			// A missing or unreadable asset is only logged, and the method goes on to return null.
			ex.printStackTrace();
		} finally {
			// Closed in finally so the stream is released even when decoding fails.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Bitmap resizedBitmapIcon = null;
		if (bitmapIcon != null) {
			resizedBitmapIcon = getResizedBitmap(item, bitmapIcon);
		}
		return resizedBitmapIcon;
	}

	private static Bitmap getResizedBitmap(CarInfo item, Bitmap bitmap) {
		// The pin's width and height are in dp and become pixels for the current screen.
		return Utils.scaleBitmap(bitmap, dpToPx(item.mPin.mWidth), dpToPx(item.mPin.mHeight));
	}

	private static int dpToPx(int dp) {
		// Truncates toward zero, for example 25 dp at density 2.625 gives 65.625, then 65 px.
		return (int) (dp * mDensity);
	}

	/**
	 * Fetches the pin image with a blocking HTTP GET on the calling thread, built from a fixed
	 * base address plus the pin path without its leading character. It then scales the image like
	 * the asset path does and returns null on any I/O error.
	 */
	private Bitmap loadImageFromRemote(CarInfo item) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		Bitmap bitmapIcon = null;
		try {
			String remotePath = "https://mapservice.example/" + item.mPin.mUrl.substring(1);
			URL remoteImage = new URL(remotePath);
			urlConnection = (HttpURLConnection) remoteImage.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			bitmapIcon = BitmapFactory.decodeStream(inputStream);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection is released after its stream is closed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		Bitmap resizedBitmapIcon = null;
		if (bitmapIcon != null) {
			resizedBitmapIcon = getResizedBitmap(item, bitmapIcon);
		}
		return resizedBitmapIcon;
	}
}
