/*
 * The Android device's part under Robolectric, shared by the start runner and the tests: a Wi-Fi
 * network (or none), a SIM operator and an ANDROID_ID, and a duration for every stream address.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Device {

	/** Stream length that the host gives every stream address, in ms. */
	public static final int STREAM_MS = 600000;

	public static void prepare(Context context) {
		online(context);
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimOperatorName("Loopback Mobile");
		shadowOf(phone).setNetworkOperator("00101");
		shadowOf(phone).setNetworkOperatorName("Loopback Mobile");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d0a1b2c3d4");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(STREAM_MS, 0));
	}

	/** The stream address that the app handed to a platform player. */
	public static String address(MediaPlayer player) {
		return ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource");
	}

	public static void online(Context context) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	public static void offline(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
