/*
 * Wraps the Facebook Android SDK for login, token refresh, link sharing and game requests, and
 * reports results to the game by posting Messages to a MsgHandler bound to the activity. initSDK
 * must run first: it creates the shared CallbackManager, the handler and the login callback.
 * handleActivityResult must forward the activity's results for the SDK callbacks to fire. Login
 * success chains into requestProfile, and login and refresh outcomes funnel into loginComplete,
 * which posts message 2; invites post message 3. mCurState tracks idle, logging-in and refreshing
 * phases, and bShareLogin marks a login started by share.
 */
package ltd.yoyoo.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class FaceBook {

	/**
	 * Lazily created singleton; loginComplete and the invite callback reach the handler through
	 * it, so they depend on the instance that initSDK set up.
	 */
	private static FaceBook msFaceBook = null;
	private static String TAG = "cocos";
	/**
	 * Set by share when it must log in first, so loginComplete reports 2 or 3 instead of 0 or -1;
	 * cleared after each report.
	 */
	private static boolean bShareLogin = false;

	public static FaceBook getInstance() {
		if (msFaceBook == null) {
			msFaceBook = new FaceBook();
		}
		return msFaceBook;
	}

	private final int StateIdle = 0;
	private final int StateLoggingIn = 1;
	private final int StateRefreshing = 2;

	/**
	 * Returned by currentState; login sets StateLoggingIn, refreshAccessToken sets
	 * StateRefreshing, and the login and refresh callbacks set it back to StateIdle.
	 */
	private int mCurState = StateIdle;

	private Cocos2dxActivity mCtx = null;
	private MsgHandler mMsgHandler = null;

	public void initSDK(Cocos2dxActivity ctx) {
		FacebookSdk.setIsDebugEnabled(true);

		// Created only once, so repeated initSDK calls keep the manager that the share and invite
		// dialogs registered with.
		if (mCallbackManager == null) {
			mCallbackManager = CallbackManager.Factory.create();
		}

		mCtx = ctx;
		// Each call replaces the handler, so later messages go to the newest one.
		mMsgHandler = new MsgHandler(mCtx);

		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.i(TAG, "facebook onSuccess" + loginResult.getAccessToken());
						mCurState = StateIdle;
						// Success is not reported yet; requestProfile fetches the profile and
						// reports the final result.
						FaceBook.requestProfile();
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "facebook onCancel");
						mCurState = StateIdle;
						FaceBook.loginComplete(-1);
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i(TAG, "onError: " + exception.getLocalizedMessage());
						mCurState = StateIdle;
						FaceBook.loginComplete(-1);
					}
				});
	}

	private CallbackManager mCallbackManager = null;

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			// Without this forwarding from the activity's onActivityResult, none of the login,
			// share or invite callbacks registered on mCallbackManager would run.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void login() {
		if (mCtx != null) {
			// Does nothing before initSDK; the result arrives later through the callback
			// registered there.
			LoginManager.getInstance().logInWithReadPermissions(mCtx,
					Arrays.asList("public_profile", "email"));
			mCurState = StateLoggingIn;
		}
	}

	public int currentState() {
		return mCurState;
	}

	public void logout() {
		// Only the SDK session is cleared; mCurState is left as it is.
		LoginManager.getInstance().logOut();
	}

	public boolean isAccessTokenLoaded() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	// returns true only when an asynchronous refresh was started
	public boolean refreshAccessToken() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			if (accessToken.isExpired()) {
				mCurState = StateRefreshing;
				// The callback fires later and reports 0 when the refresh works or -1 when it
				// fails.
				AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
					@Override
					public void OnTokenRefreshed(AccessToken accessToken) {
						mCurState = StateIdle;
						FaceBook.loginComplete(0);
					}

					@Override
					public void OnTokenRefreshFailed(FacebookException exception) {
						mCurState = StateIdle;
						FaceBook.loginComplete(-1);
					}
				});
				return true;
			} else {
				// A still-valid token reports success at once, before this method returns false.
				mCurState = StateIdle;
				FaceBook.loginComplete(0);
			}
		}
		// Also reached when there is no token at all, in which case no result is posted.
		return false;
	}

	// resultCode: 0 success, -1 fail; mapped to 2 / 3 when the login was triggered by share
	static void loginComplete(int resultCode) {
		if (resultCode == 0 && bShareLogin) {
			resultCode = 2;
		}
		else if (resultCode == -1 && bShareLogin) {
			resultCode = 3;
		}

		// Reset before posting, so the next login from any source reports plain 0 or -1.
		bShareLogin = false;

		Message msg = new Message();
		msg.what = 2; // facebook login finished
		// MsgData carries the code and an empty string.
		msg.obj = new MsgData(resultCode, "");

		FaceBook faceBook = FaceBook.getInstance();
		// Needs initSDK to have set mMsgHandler; otherwise this throws NullPointerException.
		faceBook.mMsgHandler.sendMessage(msg);
	}

	private static void requestProfile() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A missing or expired token clears the current profile and reports failure without a
		// network call.
		if (!AccessToken.isCurrentAccessTokenActive()) {
			Profile.setCurrentProfile(null);
			FaceBook.loginComplete(-1);
			return;
		}

		// Queries the Graph "me" request with the token, possibly answered from the SDK cache, and
		// reports the outcome through loginComplete.
		Utility.getGraphMeRequestWithCacheAsync(
				accessToken.getToken(),
				new Utility.GraphMeRequestWithCacheCallback() {
					@Override
					public void onSuccess(JSONObject meProfile) {
						String id = meProfile.optString("id");
						if (id == null) {
							return;
						}

						String uri = null;
						String link = meProfile.optString("link");
						if (link != null) {
							uri = link;
						}

						// Built from the response fields and stored as the SDK's current profile,
						// which getUserInfo reads later.
						Profile profile = new Profile(
								id,
								meProfile.optString("first_name"),
								meProfile.optString("middle_name"),
								meProfile.optString("last_name"),
								meProfile.optString("name"),
								uri == null ? null : Uri.parse(uri));
						Profile.setCurrentProfile(profile);

						FaceBook.loginComplete(0);
					}

					@Override
					public void onFailure(FacebookException error) {
						Log.e(TAG, "Got unexpected exception: " + error);
						FaceBook.loginComplete(-1);
					}
				});
	}

	public String[] getUserInfo() {
		// Entries stay null with no token; otherwise [0] is the user ID, [1] the token string and
		// [2] the name, e.g. first name "Ann" or, if that is empty, the full name.
		String[] info = new String[3];

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			info[0] = accessToken.getUserId();
			info[1] = accessToken.getToken();

			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				String username = profile.getFirstName();
				if (username.length() <= 0) {
					username = profile.getName();
				}

				info[2] = username;

			} else {
				// No profile yet, such as before requestProfile finishes, gives an empty name.
				info[2] = "";
			}
		}
		return info;
	}

	private ShareDialog mShareDialog = null;

	public boolean share(String textContent, String linkUri) {
		if (mCtx == null) {
			return false;
		}

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A logged-out or expired session starts a login flagged as a share login and returns
		// false; the game gets code 2 or 3, and the share itself is not retried here.
		if (!AccessToken.isCurrentAccessTokenActive()) {
			// 如果没登录的话，重新登录
			FaceBook.bShareLogin = true;
			login();
			return false;
		}

		if (accessToken.getPermissions() != null) {
			// The dialog and its callback are created once and reused; the callback only logs, so
			// no share result reaches the game.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(mCtx);

				mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.i(TAG, "Share Success!");
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "Share Cancel!");
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i(TAG, "Share Error:" + exception.getLocalizedMessage());
					}
				});
			}

			// When link content cannot be shown on this device false is returned; true comes only
			// after the dialog is shown.
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(linkUri))
						.setQuote(textContent)
						.build();
				mShareDialog.show(linkContent);
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}

		return true;
	}

	private GameRequestDialog mGameRequestDialog = null;
	// The type of the latest invite, which the one shared callback reports.
	private String mInviteType = null;

	public void invite(String inviteMsg, String keyword, String ivtType) {
		if (mCtx == null) {
			return;
		}

		mInviteType = ivtType;
		// The dialog and callback are built only on the first invite and registered on the
		// CallbackManager from initSDK.
		if (mGameRequestDialog == null) {
			mGameRequestDialog = new GameRequestDialog(mCtx);

			FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					Log.i(TAG, "Invite Success!");
					List<String> recipients = result.getRequestRecipients();

					Message msg = new Message();
					msg.what = 3; // facebook invite finished
					// Reports the request ID, the stored invite type and the recipient IDs as an
					// array; cancel and error are only logged and post nothing.
					msg.obj = new MsgDataInvite(
							result.getRequestId(),
							mInviteType,
							recipients.toArray(new String[recipients.size()])
					);

					FaceBook faceBook = FaceBook.getInstance();
					faceBook.mMsgHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {
					Log.i(TAG, "Invite Cancel!");
				}

				@Override
				public void onError(FacebookException exception) {
					Log.i(TAG, "Invite Error:" + exception.getLocalizedMessage());
				}
			};
			mGameRequestDialog.registerCallback(mCallbackManager, callback);
		}

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(inviteMsg)
				.setTitle(keyword)
				.build();

		// Shows the request with inviteMsg as its message and keyword as its title; the result
		// arrives later through the callback.
		mGameRequestDialog.show(content);
	}
}
