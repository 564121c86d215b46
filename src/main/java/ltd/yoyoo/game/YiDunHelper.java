/*
 * Wraps HTProtect: init starts the SDK with a fixed product id, server type and channel, and
 * setRoleInfo passes the player's role details under BUSINESS_ID. refreshToken requests a token
 * asynchronously and caches it for getToken. Because token starts empty, getToken returns "" until
 * a refresh callback has delivered a token.
 */
package ltd.yoyoo.game;

import android.content.Context;
import android.util.Log;

import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.HTPCallback;

public class YiDunHelper {
	private static final String PRODUCTID = "YOUR_PRODUCT_ID";
	private static final String BUSINESS_ID = "YOUR_BUSINESS_ID";
	private static final String CHANNEL = "Android";
	private static final int REQUEST_TIMEOUT = 3000;
	private static final String TAG = "cocos YiDun";

	/**
	 * volatile so that a value written by the token callback is visible to getToken on any thread.
	 */
	private static volatile String token = "";

	public static void init(Context context) {
		HTProtectConfig config = new HTProtectConfig();
		config.setServerType(1);
		config.setChannel(CHANNEL);
		HTProtect.init(context, PRODUCTID, new HTPCallback() {
			@Override
			public void onReceive(int code, String string) {
				Log.d(TAG, "code is:" + code + " String is:" + string);
			}
		}, config);
	}

	public static void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, int roleLevel, String vipName) {
		HTProtect.setRoleInfo(BUSINESS_ID, roleId, roleName, roleAccount, roleServer, roleLevel, vipName);
		Log.d(TAG, "setRoleInfo:" + roleId + "  roleName=" + roleName + " roleAccount=" + roleAccount + " roleServer="
				+ roleServer);
	}

	public static void refreshToken() {
		// Waits up to REQUEST_TIMEOUT (3000 ms). A null result leaves the cached token unchanged;
		// otherwise the returned token replaces it.
		HTProtect.getTokenAsync(REQUEST_TIMEOUT, BUSINESS_ID, tokenResult -> {
			if (tokenResult != null) {
				Log.d(TAG, "refreshToken setToken=" + tokenResult.token + " " + tokenResult.codeStr + " "
						+ tokenResult.code);
				YiDunHelper.token = tokenResult.token;
			}
		});
	}

	public static String getCheckInfo() {
		return "";
	}

	public static String getToken() {
		Log.d(TAG, "getToken: " + token);
		return token;
	}
}
