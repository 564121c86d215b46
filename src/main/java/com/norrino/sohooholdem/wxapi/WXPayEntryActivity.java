/*
 * Receives payment results from the WeChat OpenSDK. onCreate builds its own handle from the static
 * appid and dispatches the launching intent. onNewIntent later dispatches new intents through that
 * same handle. onResp forwards a payment response's error code, return key, prepay id and extra
 * data to AppActivity, then finishes. If appid is null or empty at creation, no handle exists and
 * every intent is dropped.
 */
package com.norrino.sohooholdem.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Must be set from outside before launch; it is read only in onCreate.
     */
    public static String appid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("cocos WXPayEntryActivity", "WXPayEntryActivity onCreate: " + appid);

        if (appid != null && appid.length() > 0) {
            api = WXAPIFactory.createWXAPI(this, appid);
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the creating one.
        setIntent(intent);
        // api stays null when appid was missing at creation.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("cocos WXPayEntryActivity", "WXPayEntryActivity onReq: " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("cocos WXPayEntryActivity", "WXPayEntryActivity onResp: " + resp.getType());
        if (resp instanceof PayResp) {
            PayResp payResp = (PayResp) resp;
            Log.i("cocos WXPayEntryActivity", "errCode " + payResp.errCode);
            Log.i("cocos WXPayEntryActivity", "prepayId " + payResp.prepayId);
            Log.i("cocos WXPayEntryActivity", "returnKey " + payResp.returnKey);
            Log.i("cocos WXPayEntryActivity", "extData " + payResp.extData);
            // Nulls become empty strings before crossing to AppActivity.
            String returnKey = payResp.returnKey != null ? payResp.returnKey : "";
            String prepayId = payResp.prepayId != null ? payResp.prepayId : "";
            String extData = payResp.extData != null ? payResp.extData : "";
            AppActivity.handleWXPayResp(payResp.errCode, returnKey, prepayId, extData);
        }
        // Runs for any response type, not only payments.
        finish();
    }
}
