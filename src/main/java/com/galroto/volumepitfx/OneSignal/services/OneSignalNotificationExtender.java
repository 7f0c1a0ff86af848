/*
 * Intercepts each incoming OneSignal push before it is shown and displays it through an extender
 * that returns the builder untouched, so the notification appears exactly as the SDK built it.
 */
package com.galroto.volumepitfx.OneSignal.services;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtender extends NotificationExtenderService {
    private static final String ONE_SIGNAL_MANUAL_ADDITION_DATA = "manual";
    private static final String ONE_SIGNAL_MANUAL_ADDITION_DATA_VALUE = "true";
    private static final String TAG = OneSignalNotificationExtender.class.getSimpleName();

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notificationReceivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        // This identity extender leaves every setting of the builder unchanged.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return builder;
            }
        };
        displayNotification(overrideSettings);
        // Returning true tells the SDK the notification was handled, so it does not also display
        // its own copy next to the one shown above.
        return true;
    }
}
