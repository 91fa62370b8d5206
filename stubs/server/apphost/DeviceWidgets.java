// Part of the device stand-in: on the device, AppWidgetManager.updateAppWidget with an id that no
// widget has (as the widget's settings opened from the app's Settings send: none) does nothing.
// Robolectric's widget manager throws there; this shadow (named in
// src/test/resources/robolectric.properties) updates only the widgets placed.
package apphost;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class DeviceWidgets extends ShadowAppWidgetManager {

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews views) {
		// Robolectric's options of an id that no widget has are Bundle.EMPTY
		if (getAppWidgetOptions(appWidgetId) != Bundle.EMPTY)
			super.updateAppWidget(appWidgetId, views);
	}
}
