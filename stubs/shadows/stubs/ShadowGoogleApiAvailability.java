// Stand-in for Google Play services, the device's program (APK), as GoogleApiAvailability finds it: a Robolectric shadow registered for all tests in robolectric.properties.
package stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's device has no Google Play services; this one answers that they are installed and
 * up to date (SUCCESS), or what a test sets with {@link #setAvailability} until it sets it back.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
	private static volatile int _availability = ConnectionResult.SUCCESS;

	@Implementation
	protected int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored here, while GoogleApiAvailability checks that context's device
		// for Play services.
		return _availability;
	}

	/** The answer from now on, a ConnectionResult code (e.g. SERVICE_MISSING). */
	public static void setAvailability(int availability) {
		_availability = availability;
	}
}
