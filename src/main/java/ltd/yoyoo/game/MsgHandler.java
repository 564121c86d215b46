/*
 * Receives messages on its looper and relays each known code to a Native callback, run on the GL
 * thread through the activity's runOnGLThread. The activity is held weakly, so a queued message
 * does not keep it alive. The payload type depends on the code: 1, 2, 7 and 9 carry MsgData, 3
 * carries MsgDataInvite and 8 carries a String; a mismatched payload throws ClassCastException.
 * Code 6 shuts the process down, and unlisted codes are ignored.
 */
package ltd.yoyoo.game;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MsgHandler extends Handler {
    private WeakReference<Cocos2dxActivity> mActivity;

    public MsgHandler(Cocos2dxActivity activity) {
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the activity is collected, only code 6 has anything left to do.
        final Cocos2dxActivity activity = mActivity.get();
        if (activity == null && msg.what != 6) {
            return;
        }
        switch (msg.what) {
            case 1: {
                // Status comes from value. The four strings come from dataMap keys orderNum,
                // productId, token and googleOrderId, and any missing key reaches native code as
                // null.
                final MsgData msgDataIAP = (MsgData) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.IapPurchaseComplete(msgDataIAP.value,
                                (String) msgDataIAP.dataMap.get("orderNum"),
                                (String) msgDataIAP.dataMap.get("productId"),
                                (String) msgDataIAP.dataMap.get("token"),
                                (String) msgDataIAP.dataMap.get("googleOrderId"));
                    }
                });
            }
            break;
            case 2: {
                final MsgData msgDataFB = (MsgData) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.FBLoginComplete(msgDataFB.value);
                    }
                });
            }
            break;
            case 3: {
                final MsgDataInvite msgDataIV = (MsgDataInvite) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.FBInviteComplete(msgDataIV.reqID, msgDataIV.inviteType, msgDataIV.recipients);
                    }
                });
            }
            break;
            case 6:
                // Runs even without an activity: the engine is ended, the activity is finished if
                // it still exists, and System.exit(0) then terminates the process.
                Cocos2dxHelper.end();
                if (activity != null) {
                    activity.finish();
                }
                System.exit(0);
                break;
            case 7: {
                // value is passed as the status and str as the localized price text.
                final MsgData msgDataPrice = (MsgData) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.localPriceInfoBack(msgDataPrice.value, msgDataPrice.str);
                    }
                });
            }
            break;
            case 8: {
                final String purchaseJson = (String) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.IapPurchaseSaved(purchaseJson);
                    }
                });
            }
            break;
            case 9: {
                // Only str is forwarded; value and dataMap are ignored for this code.
                final MsgData obj = (MsgData) msg.obj;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Native.reportCommonListener(obj.str);
                    }
                });
            }
            break;
        }
    }
}
