/*
 * Drives the game's script bridge (JsInterface) under Robolectric and checks what each platform
 * path sends back to the script side. Before each test a fresh AppActivity is taken through setup.
 * Answers meant for the script are read from the log through Reports.await, which returns the
 * first logged line with a given prefix, so a test that expects a second report of the same kind
 * clears the log first. No other app is installed under Robolectric, so the expected answers are
 * the not-installed, unpaid or failed ones.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.norrino.sohooholdem.wxapi.WXEntryActivity;
import com.norrino.sohooholdem.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.Permission;

import ltd.yoyoo.game.JsInterface;
import ltd.yoyoo.game.Reports;
import ltd.yoyoo.game.SchemeFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Recreated by startGame before every test; schemeLinkStartsOrRaisesTheGame destroys it
     * through this controller.
     */
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void finishGameEndsTheActivity() {
        // The exit FinishGame makes would end the test JVM, so a manager that allows every
        // permission but turns System.exit into a SecurityException carrying the status is
        // installed; the finally block puts back the previous one so later tests run unaffected.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            JsInterface.FinishGame();
            // Idling runs whatever FinishGame posted to the main looper; the exit may come from
            // the call or from this idle, and either is caught below.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        // Status 0, and the activity is already finishing, so finish happens before the exit.
        assertEquals("exit 0", exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatResponsesReachTheScriptSide() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "code1";
        // The null state reaches the report as an empty string: [0, , code1].
        auth.state = null;
        entry.onResp(auth);
        assertEquals("reportWXLogined [0, , code1]", Reports.await("reportWXLogined"));
        assertTrue(entry.isFinishing());

        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp pay = new PayResp();
        pay.errCode = -2;
        pay.prepayId = "prepay1";
        pay.extData = "extra1";
        payEntry.onResp(pay);
        assertEquals("reportWXPayResp [-2, prepay1, , extra1]", Reports.await("reportWXPayResp"));
    }

    @Test
    public void weChatSdkIsSetUpForItsEntryActivity() {
        // Although init answers false, the API object for WXEntryActivity is still created; with
        // WeChat not installed, the installed check and the pay start both answer false.
        assertFalse(JsInterface.initWXSDK("wx0123456789", ""));
        assertNotNull(WXEntryActivity._wxApi);
        assertFalse(JsInterface.isWXInstalled());
        assertFalse(JsInterface.startWXPay("wx0123456789", "p", "prepay", "n", "1", "Sign=WXPay", "s", ""));
    }

    @Test
    public void schemeLinkStartsOrRaisesTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sohoopoker://room?id=7"));

        // While the game is running, the link only brings the existing AppActivity forward with
        // REORDER_TO_FRONT, and the filter finishes.
        SchemeFilterActivity filter = Robolectric.buildActivity(SchemeFilterActivity.class, link).setup().get();
        Intent raised = shadowOf(filter).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), raised.getComponent().getClassName());
        assertTrue((raised.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(filter.isFinishing());

        // Destroying the game clears mainThreadHandler; the filter then starts a new AppActivity
        // through the application, so the intent is read from the application's shadow and must
        // carry the link's Uri.
        controller.pause().stop().destroy();
        assertNull(AppActivity.mainThreadHandler);
        Robolectric.buildActivity(SchemeFilterActivity.class, link).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link.getData(), started.getData());

        // A link with another scheme starts nothing.
        Robolectric.buildActivity(SchemeFilterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://x/y"))).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lineLoginReportsItsResult() {
        // LINE is not installed, yet init and login still answer true, starting LINE's login
        // activity for a result with the channel id as an extra.
        assertFalse(JsInterface.isLoginAppInstalled("Line"));
        assertTrue(JsInterface.initLoginSDK("Line", "channel9", ""));
        assertTrue(JsInterface.startLoginAppLogin("Line"));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("channel9", login.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));

        Intent answer = new Intent().putExtra(LineLoginApi.EXTRA_RESULT,
                new LineLoginResult(LineLoginResult.SUCCESS, "u1", "Ann", "tok", "ref", ""));
        // Fed back as RESULT_OK, the result is reported as code 0, then u1, Ann and tok, two empty
        // fields, and ref.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer);
        assertEquals("reportLoginAppLogined [0, u1, Ann, tok, , , ref]", Reports.await("reportLoginAppLogined"));
    }

    @Test
    public void aliPayAnswersUnpaidOrNotInstalled() {
        // A last argument of 1 answers 4000 with the not-installed message; with 0 the answer is
        // 6001, the status the PayTask stub gives every order.
        JsInterface.startAliPay("order=1", "sohoopoker", 1);
        assertEquals("reportAliPayResult [4000, , Alipay is not installed]", Reports.await("reportAliPayResult"));
        // Without clearing, await would find the 4000 report again.
        org.robolectric.shadows.ShadowLog.clear();
        JsInterface.startAliPay("order=1", "sohoopoker", 0);
        assertTrue(Reports.await("reportAliPayResult").startsWith("reportAliPayResult [6001"));
    }

    @Test
    public void vkSessionWithoutLoginReportsFailure() {
        // Waking a session with no login answers an empty JSON object and reports -1.
        assertEquals("{}", JsInterface.Helper("vkWakeupSession", ""));
        assertTrue(Reports.await("VKLoginCompleted").startsWith("VKLoginCompleted [-1, "));
        assertEquals("{\"installed\" : 0}", JsInterface.Helper("vkInstalled", ""));
        // Cleared so the await below cannot match the -1 report above.
        org.robolectric.shadows.ShadowLog.clear();
        JsInterface.Helper("vkLogin", "");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(login);
        // Cancelling the login activity reports -1 with two empty fields.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("VKLoginCompleted [-1, , ]", Reports.await("VKLoginCompleted"));
    }
}
