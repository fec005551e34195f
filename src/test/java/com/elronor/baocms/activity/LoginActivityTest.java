/*
 * Drives login, registration and password reset through their screens and checks what the app
 * keeps afterwards. Empty-field checks raise a toast at once, while the site's answers are waited
 * for with waitForToast, or with waitFor on isFinishing. fill serves both RegisterActivity and its
 * ForgetActivity subclass, typing either the SMS code the SiteServer recorded or a wrong one.
 * Events records the last String posted on EventBus and is unregistered after every test.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.notification.BaoCmsService;
import com.elronor.baocms.utils.Global;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

public class LoginActivityTest extends AppTest {

    /** Listens on EventBus as LoginActivity does. */
    public static class Events {
        /**
         * The most recent String event, null until one arrives.
         */
        String last;

        /**
         * EventBus calls methods named onEventMainThread on the main thread for posted events of
         * the parameter's type.
         */
        public void onEventMainThread(String event) {
            last = event;
        }
    }

    Events events = new Events();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginChecksItsFieldsAndTheSitesAnswer() {
        // With both fields empty the username check fires first, and the password check fires once
        // a username is typed.
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_login).performClick();
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "13800000001");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());

        // With a wrong password the toast comes from the site's answer, so the test waits for it,
        // and afterwards no member or token may be kept.
        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_login).performClick();
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserInfos.getInstance().isExist());
        assertNull(Global.token);
    }

    @Test
    public void loginKeepsTheSessionAndTokenSavesTheMemberAndStartsTheService() {
        LoginActivity login = login("13800000001", "123456");
        assertTrue(login.isFinishing());
        assertNotNull(Global.token);
        // loadAccount reads the stored account back. Its cookie must carry both the session id and
        // a BAOCMS_TOKEN equal to the token in Global.
        MsgInfos saved = UserInfos.getInstance().loadAccount();
        assertEquals("13800000001", saved.member.account);
        assertEquals(Global.token, saved.token);
        assertTrue(saved.cookie.contains("BAOCMS_TOKEN=" + Global.token));
        assertTrue(saved.cookie.contains("PHPSESSID="));
        assertTrue(BaoCMSApplication.cookieStore.contains("PHPSESSID="));
        assertEquals("1", Global.userId);
        assertTrue(Global.SHOPCART_REFRESH);
        // Login also starts BaoCmsService, seen here as the next service the application started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BaoCmsService.class.getName(), service.getComponent().getClassName());
        // no way back to the member centre was asked for
        assertNull(nextStarted());
    }

    @Test
    public void loginAskedForByTheMemberCentreGoesBackThere() {
        // goMine marks a login that the member centre asked for, after which the login should
        // start MainActivity.
        Global.goMine = true;
        login("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    RegisterActivity fill(Class<? extends RegisterActivity> type, String account, boolean withCode, String password) {
        RegisterActivity page = start(type, null);
        type(page, R.id.register_account, account);
        // With withCode the page asks the site for a code, and the code the site recorded for that
        // account is typed. Otherwise 000000 is typed, which the refusal tests expect the site to
        // reject.
        if (withCode) {
            page.findViewById(R.id.register_get_code).performClick();
            waitForToast("验证码已发送");
            type(page, R.id.register_code, site.smsCode(account));
        } else {
            type(page, R.id.register_code, "000000");
        }
        type(page, R.id.register_password, password);
        // Submits without waiting, so each caller waits for the outcome it expects.
        page.findViewById(R.id.register_submit).performClick();
        return page;
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        // Registered before the flow starts, so the RegisterOk event posted on success is
        // recorded.
        EventBus.getDefault().register(events);
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        RegisterActivity register = fill(RegisterActivity.class, "13900000009", true, "secret9");
        waitFor(register::isFinishing);
        assertEquals("RegisterOk", events.last);
        assertTrue(login("13900000009", "secret9").isFinishing());
        assertEquals("13900000009", UserInfos.getInstance().loadAccount().member.account);
        // Reads the site's access log, so neither the logins nor the registration may have sent a
        // password in a URL query.
        assertNoPasswordInAnAddress();
    }

    @Test
    public void registerRefusesAWrongCodeATakenAccountAndEmptyFields() {
        // Each case uses a fresh screen: first a wrong code, then an account the site already
        // holds (13800000002), then empty fields, which are checked in the order account, code,
        // password.
        RegisterActivity register = fill(RegisterActivity.class, "13900000009", false, "secret9");
        waitForToast("验证码错误");
        assertFalse(register.isFinishing());

        register = fill(RegisterActivity.class, "13800000002", true, "secret9");
        waitForToast("该账号已注册");
        assertFalse(register.isFinishing());

        register = start(RegisterActivity.class, null);
        register.findViewById(R.id.register_submit).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        // The code button also checks the phone number before asking the site for a code.
        register.findViewById(R.id.register_get_code).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_account, "13900000009");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_code, "123456");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheSmsCode() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_forget_password).performClick();
        assertEquals(ForgetActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A reset with a wrong code must leave the screen open. With the real code the screen
        // finishes, after which the old password fails and the new one logs in.
        RegisterActivity forget = fill(ForgetActivity.class, "13800000002", false, "newpass2");
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        forget = fill(ForgetActivity.class, "13800000002", true, "newpass2");
        waitFor(forget::isFinishing);
        assertFalse(login("13800000002", "123456").isFinishing());
        assertTrue(login("13800000002", "newpass2").isFinishing());
        assertNoPasswordInAnAddress();
    }
}
