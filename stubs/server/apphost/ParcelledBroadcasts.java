// Part of the device stand-in: on the device a broadcast crosses to its receivers as a parcel, so
// they get copies of its extras and never the sender's own objects. Robolectric hands the same
// Intent on; this shadow of ContextImpl (named in src/test/resources/robolectric.properties) sends a
// parcelled copy instead.
package apphost;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ParcelledBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(AppHost.parceled(intent));
	}

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent, String receiverPermission) {
		super.sendBroadcast(AppHost.parceled(intent), receiverPermission);
	}
}
