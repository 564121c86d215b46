/*
 * Receives login results sent back by the WeChat OpenSDK. onCreate passes the launching intent to
 * the shared static _wxApi, which calls back onReq or onResp. onResp forwards an auth response's
 * error code, state and code to AppActivity, then closes the activity. If _wxApi is still null
 * when the activity starts, the intent is ignored.
 */
package com.norrino.sohooholdem.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AppActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Public shared handle that must be assigned from outside before this activity launches.
     */
    public static IWXAPI _wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("cocos", "wx.onCreate");
        if (_wxApi != null) {
            try {
                _wxApi.handleIntent(getIntent(), this);
            } catch (Exception e) {
                Log.e("cocos", "wx.handleIntent exception");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("cocos", "wx.onReq = " + baseReq.openId);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("cocos", "wx.onResp type = " + baseResp.getType());
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // Null state or code become empty strings, so AppActivity always receives non-null
            // values.
            String state = authResp.state != null ? authResp.state : "";
            String code = authResp.code != null ? authResp.code : "";
            AppActivity.handleWXLoginResp(authResp.errCode, state, code);
        }
        // Runs for every response type, so the activity closes even without a login result.
        finish();
    }
}
