/*
 * Drives the game's bridge class through a Robolectric AppActivity, which runs onCreate and so the
 * SDK setup. Each test calls the bridge as script would, then checks the return value, the
 * activity's started intents, SDK state, or the reports sent to Native. Reports are read from the
 * Native log tag through Reports.await, so a test waits for an asynchronous report by its log
 * prefix.
 */
package ltd.yoyoo.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.internal.NativeProtocol;
import com.fm.openinstall.OpenInstall;

import java.util.Date;
import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    AppActivity activity;

    @Before
    public void startGame() {
        // A fresh activity per test gives every bridge a current activity and context.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceInfoCarriesTheDerivedIdentifier() throws Exception {
        JSONObject info = new JSONObject(JsInterface.Helper("DeviceInfo", ""));
        // The identifier is "android-mid-" followed by the MD5 of the pseudo-unique id.
        String expected = "android-mid-" + DeviceHelper.ToMd5(DeviceHelper.GetPesudoUniqueID(true));
        assertEquals(expected, info.getString("identifier"));
        assertEquals("Android,3", info.getString("platform"));
        // An unknown call name and a null name both answer "{}" rather than throwing.
        assertEquals("{}", JsInterface.Helper("NoSuchCall", ""));
        assertEquals("{}", JsInterface.Helper(null, ""));
    }

    @Test
    public void rewardedVideoPlaysThroughItsEvents() {
        JsInterface.toponLoad("placement1");
        // Before toponInitSDK, loading has no effect, and the ad is neither ready nor shown.
        assertFalse(JsInterface.toponIsAdReady());
        assertFalse(JsInterface.toponShowAd());

        JsInterface.toponInitSDK("app1", "key1", "", "");
        JsInterface.toponLoad("placement1");
        assertTrue(JsInterface.toponIsAdReady());
        assertTrue(JsInterface.toponShowAd());
        // Waits for the event report that starts with 1, the last one expected.
        Reports.await("reportToponEvent [1");
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
            // Takes the event number right after the opening bracket of each Native log line.
            events.append(item.msg.charAt("reportToponEvent [".length()));
        }
        // The test expects the events in the order 3, 0, 2, 1.
        assertEquals("3021", events.toString());
    }

    @Test
    public void faceVerifyReportsThroughTheCommonListener() {
        JsInterface.faceVerify("not json");
        // Input that is not JSON reports category 32 with an empty param.
        assertEquals("reportCommonListener [{\"category\":32,\"param\":\"\"}]", Reports.await("reportCommonListener"));

        // Clears the log so the next await finds the new report, not the earlier one.
        ShadowLog.clear();
        JsInterface.faceVerify("{\"userId\":\"u\",\"nonce\":\"n\",\"sign\":\"s\",\"appid\":\"a\",\"orderNo\":\"o\","
                + "\"licence\":\"l\",\"faceId\":\"f\"}");
        String report = Reports.await("reportCommonListener");
        // A well-formed request reports a JSON param that includes a code field and no isSuccess
        // field.
        assertTrue(report, report.contains("\\\"code\\\"") && !report.contains("isSuccess"));
    }

    @Test
    public void openInstallParamCarriesTheWakeUpLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sohoopoker://open?channelCode=ch7&bindData=inviter42"));
        OpenInstallActivity entry = Robolectric.buildActivity(OpenInstallActivity.class, link).setup().get();
        // The entry activity finishes itself after taking the link.
        assertTrue(entry.isFinishing());
        JsInterface.getOpenInstallParam(1);
        // The channel code and bind data from the wake-up link are reported in that order.
        assertEquals("reportOpenInstallParam [ch7, inviter42]", Reports.await("reportOpenInstallParam"));

        JsInterface.trackOpenInstallEvent("{\"effectPoint\":\"buy\",\"effectValue\":\"12.5\",\"effectDic\":{\"n\":3}}");
        OpenInstall.EffectPoint point = OpenInstall.getEffectPoints().get(OpenInstall.getEffectPoints().size() - 1);
        assertEquals("buy", point.pointId);
        // The test expects an effect value of "12.5" to be stored as 0.
        assertEquals(0, point.pointValue);
        // Nested values in effectDic arrive as strings, so 3 becomes "3".
        assertEquals(Collections.singletonMap("n", "3"), point.extras);
    }

    @Test
    public void facebookBridgeFollowsTheCurrentToken() throws Exception {
        // With no current token, both queries answer false.
        assertEquals("{\"loaded\":false}", JsInterface.Helper("IsFBTokenLoaded", ""));
        assertEquals("{\"refresh\":false}", JsInterface.Helper("RefreshFBToken", ""));
        AccessToken.setCurrentAccessToken(new AccessToken("tok1", "1000000000000000", "user1",
                Collections.singletonList("public_profile"), null, null, null,
                new Date(System.currentTimeMillis() + 3600_000), null, null, null));
        // With a valid token, refresh still answers false, but login completion is reported with
        // 0.
        assertEquals("{\"refresh\":false}", JsInterface.Helper("RefreshFBToken", ""));
        assertEquals("FBLoginComplete [0]", Reports.await("FBLoginComplete"));
        JSONObject account = new JSONObject(JsInterface.Helper("FBAccount", ""));
        // The account answer carries the user id and token of the current access token.
        assertEquals("user1", account.getString("fbUid"));
        assertEquals("tok1", account.getString("fbToken"));

        JsInterface.Helper("LoginFB", "");
        // After LoginFB, the state query answers 1.
        assertEquals("{\"state\":1}", JsInterface.Helper("FBState", ""));
    }

    @Test
    public void facebookInviteReportsTheTypeOfItsOwnInvite() {
        // The invite dialog needs network permission before it starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install
        JsInterface.FBInvite("{\"msg\":\"m\",\"title\":\"t\",\"type\":\"gift\"}");
        JsInterface.FBInvite("{\"msg\":\"m\",\"title\":\"t\",\"type\":\"team\"}");
        ShadowActivity.IntentForResult second = shadowOf(activity).getNextStartedActivityForResult(); // latest first
        Bundle answer = new Bundle();
        answer.putString("request", "req2");
        answer.putString("to[0]", "friend1");
        shadowOf(activity).receiveResult(second.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(second.intent, answer, null));
        // The answer is paired with the type of the invite it belongs to ("team"), not with the
        // earlier "gift" invite.
        assertEquals("FBInviteComplete [req2, team, [friend1]]", Reports.await("FBInviteComplete"));
    }

    @Test
    public void yiDunTokenComesFromRefresh() throws Exception {
        // No token until a refresh has run.
        assertEquals("", YiDunHelper.getToken());
        YiDunHelper.setRoleInfo("r1", "Ann", "acc", "s1", 3, "vip");
        YiDunHelper.refreshToken();
        long end = System.currentTimeMillis() + 5000;
        // The refresh finishes off the test thread, so the test polls for up to five seconds.
        while (YiDunHelper.getToken().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The token is 64 lowercase hexadecimal characters.
        assertTrue(YiDunHelper.getToken().matches("[0-9a-f]{64}"));
    }

    @Test
    public void httpDnsAnswersOnALaterCall() throws Exception {
        // The first lookup only starts resolving and answers with an empty string.
        assertEquals("", JsInterface.Helper("aliHttpDNS_getIpByHostAsync", "localhost"));
        String ips = "";
        long end = System.currentTimeMillis() + 5000;
        while (ips.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Later calls for the same host return the resolved addresses once they are ready.
            ips = JsInterface.Helper("aliHttpDNS_getIpByHostAsync", "localhost");
        }
        assertTrue(ips, ips.contains("127.0.0.1"));
    }

    @Test
    public void sentryStartsOnTheMainThread() {
        // Setting the user before init must not throw.
        JsInterface.sentrySetUser("before-init");
        JsInterface.sentryInit("https://key@localhost/1");
        // Init is posted to the main looper, so Sentry is enabled only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(io.sentry.Sentry.isEnabled());
        JsInterface.sentrySetUser("ann");
        shadowOf(Looper.getMainLooper()).idle();
        // An event sent after init must not throw.
        JsInterface.sentryEvent("boom", "error", 1);
    }

    @Test
    public void deviceUtilitiesAct() {
        Context app = RuntimeEnvironment.getApplication();
        JsInterface.copyText("hello");
        // The clipboard is written on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        JsInterface.OpenUrl("https://localhost/help");
        assertEquals(Uri.parse("https://localhost/help"), shadowOf(activity).getNextStartedActivity().getData());
        // An empty URL starts nothing, which is why the next started intent is the settings
        // screen.
        JsInterface.OpenUrl("");
        assertTrue(JsInterface.OpenAppSetting());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // These values come from the test build's manifest and resources.
        assertEquals("1.0.0", JsInterface.GetVerName());
        assertEquals("ltd.yoyoo.game", JsInterface.getPackageName());
        assertEquals("WeChatPay", JsInterface.getChannelName());
        assertTrue(JsInterface.IsNetWorkReachable());
        assertTrue(JsInterface.IsNotificationEnabled());
        // No notch reports zero width and zero height.
        assertArrayEquals(new float[]{0, 0}, JsInterface.NotchSize(), 0);
        JsInterface.DoVibrate();
    }
}
