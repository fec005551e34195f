/*
 * Tests the settings screen against the state it changes: the saved account in UserInfos, the
 * cached home data in BaoCmsInfo, the session token in Global.token, and the BaoCmsService
 * notification service. The push switch is checked on screen, in the saved account and through
 * service starts and stops. Cache clearing and logout are checked by what they leave behind.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CompoundButton;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;
import com.elronor.baocms.model.BaoCmsInfo;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.notification.BaoCmsService;
import com.elronor.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SetActivityTest extends AppTest {

    /**
     * The Robolectric application, whose shadow records the services that are started and stopped.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushSwitchShowsSavesAndDrivesTheService() {
        login("13800000001", "123456");
        // Drops any service starts recorded so far, so later checks see only what the switch does.
        shadowOf(app).clearStartedServices();
        SetActivity set = start(SetActivity.class, null);
        CompoundButton push = (CompoundButton) set.findViewById(R.id.set_push);
        // Push is on for a freshly logged-in account.
        assertTrue(push.isChecked());

        // Turning the switch off saves isPush as false and stops BaoCmsService.
        push.performClick();
        assertFalse(UserInfos.getInstance().loadAccount().isPush);
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A newly started SetActivity reads the saved flag, so its switch shows off too.
        assertFalse(((CompoundButton) start(SetActivity.class, null).findViewById(R.id.set_push)).isChecked());

        // Turning the switch back on saves true and starts the service again.
        push.performClick();
        assertTrue(UserInfos.getInstance().loadAccount().isPush);
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clearCacheForgetsTheHomeTheLoginAndTheToken() {
        login("13800000001", "123456");
        start(MainActivity.class, null);
        // Waits until the home data is cached, so clearing has something to remove.
        waitFor(() -> BaoCmsInfo.getInstance().isExist());
        start(SetActivity.class, null).findViewById(R.id.set_clean_rl).performClick();
        // One click removes the cached home data, the saved account and the token.
        assertFalse(BaoCmsInfo.getInstance().isExist());
        assertFalse(UserInfos.getInstance().isExist());
        assertNull(Global.token);
    }

    @Test
    public void logoutIsOfferedOnlyWhenLoggedInAndEndsTheSession() {
        // Logged out, the logout row is hidden.
        assertFalse(shown(start(SetActivity.class, null).findViewById(R.id.set_unlogin)));

        login("13800000001", "123456");
        SetActivity set = start(SetActivity.class, null);
        assertTrue(shown(set.findViewById(R.id.set_unlogin)));
        shadowOf(app).clearStartedServices();
        // Logging out finishes the screen, hides the row, removes the account and token, and stops
        // the notification service.
        set.findViewById(R.id.set_unlogin).performClick();
        waitFor(set::isFinishing);
        assertFalse(shown(set.findViewById(R.id.set_unlogin)));
        assertFalse(UserInfos.getInstance().isExist());
        assertNull(Global.token);
        assertEquals(BaoCmsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the site's session is over: logging out again is refused
        SetActivity again = start(SetActivity.class, null);
        again.findViewById(R.id.set_unlogin).performClick();
        // This refusal comes from the site rather than from the hidden row, so it is awaited as a
        // toast.
        waitFor(() -> "您还没有登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
