/*
 * Checks the notification service that a login starts. The service is built from the intent the
 * login started, given one BaoCmsService.INTERVAL of main-looper time, and the notification
 * manager is then read. Account 13800000001 is expected to get one notification that opens the
 * message page in MessageActivity. Account 13800000002, and a service destroyed before its
 * interval passes, must give none.
 */
package com.elronor.baocms.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.activity.MainActivity;
import com.elronor.baocms.activity.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

public class BaoCmsServiceTest extends AppTest {

    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /** Logs in, opens the app and runs the service the login started (or stops it) for a minute. */
    void runAMinuteAs(String account, boolean stopped) {
        login(account, "123456");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        start(MainActivity.class, null);
        // Start id 1 with no flags, as for a first start.
        ServiceController<BaoCmsService> service = Robolectric.buildService(BaoCmsService.class, started).create().startCommand(0, 1);
        if (stopped) {
            service.destroy();
        }
        // Advancing the paused main looper by one interval makes a scheduled poll fall due.
        shadowOf(Looper.getMainLooper()).idleFor(BaoCmsService.INTERVAL, TimeUnit.MILLISECONDS);
    }

    void assertNoNotificationComes() throws InterruptedException {
        // Real time is allowed for a request in flight to answer; idle then runs what it posted
        // before the count of zero is asserted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unreadMessagesOnTheSiteBringANotificationThatOpensThem() throws Exception {
        runAMinuteAs("13800000001", false);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您有新订单", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("/mcenter/message/index.html", opens.getStringExtra("url"));
    }

    @Test
    public void noUnreadMessagesNoNotification() throws Exception {
        runAMinuteAs("13800000002", false);
        assertNoNotificationComes();
    }

    @Test
    public void aStoppedServiceAsksNoMore() throws Exception {
        runAMinuteAs("13800000001", true);
        assertNoNotificationComes();
    }
}
