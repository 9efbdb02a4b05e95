package com.gt.gtint.free.proofing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ProofingServiceTest {

	/** J17: the proofing service answers getAccount and getDeviceName on its socket. */
	@Test
	public void socketAnswersAccountAndDeviceName() throws Exception {
		AdobeUXAuthManager.getSharedAuthManager().login("author@example.com", "author@example.com", "sample-preview-token");
		ProofingService service = Robolectric.buildService(ProofingService.class, new Intent("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1).get();
		// The desktop tool finds the port through the mDNS advertisement.
		Field listener = ProofingService.class.getDeclaredField("_registrationListener");
		listener.setAccessible(true);
		NsdServiceInfo advertised = shadowOf((NsdManager) service.getSystemService(Context.NSD_SERVICE))
				.getRegisteredServiceInfo((NsdManager.RegistrationListener) listener.get(service));
		int port = advertised.getPort();
		assertEquals("author@example.com", ask(port, "getAccount"));
		String deviceName = MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName();
		assertNotNull(deviceName);
		assertEquals(deviceName, ask(port, "getDeviceName"));
	}

	private static String ask(int port, String command) throws Exception {
		Socket socket = new Socket("127.0.0.1", port);
		try {
			new PrintWriter(socket.getOutputStream(), true).println(command);
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		} finally {
			socket.close();
		}
	}
}
