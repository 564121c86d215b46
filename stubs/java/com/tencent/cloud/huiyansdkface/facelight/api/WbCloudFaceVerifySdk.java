// Stand-in for the Tencent Cloud face verification SDK: initSdk logs in when the bundle's
// "inputData" is complete; startWbFaceVerifySdk needs a front camera and, as no face capture
// exists here, always finishes with a failed result and its error (never a faked success).
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    public static final String INPUT_DATA = "inputData";

    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String faceId;
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final FaceVerifyStatus.Mode mode;
        public final String licence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }

        boolean isComplete() {
            return mode != null && filled(faceId) && filled(orderNo) && filled(appId) && filled(version)
                    && filled(nonce) && filled(userId) && filled(sign) && filled(licence);
        }

        private static boolean filled(String s) {
            return s != null && !s.isEmpty();
        }
    }

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private InputData loggedIn;

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Object input = null;
        try {
            input = data == null ? null : data.getSerializable(INPUT_DATA);
        } catch (RuntimeException e) {
            Log.w(TAG, "initSdk: unreadable input data", e);
        }
        WbFaceError error = null;
        if (context == null) {
            error = new WbFaceError("LOGIN_NO_CONTEXT", "login failed", "no context");
        } else if (!(input instanceof InputData)) {
            error = new WbFaceError("LOGIN_NO_INPUT", "login failed", "bundle has no InputData under \"" + INPUT_DATA + "\"");
        } else if (!((InputData) input).isComplete()) {
            error = new WbFaceError("LOGIN_INPUT_INCOMPLETE", "login failed", "InputData has an empty field or no mode");
        }
        synchronized (this) {
            loggedIn = error == null ? (InputData) input : null;
        }
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.onLoginSuccess();
        } else {
            Log.d(TAG, "initSdk: " + error);
            listener.onLoginFailed(error);
        }
    }

    /**
     * The listener is called on the caller's thread before this method returns, and no screen is
     * shown, whereas the Tencent SDK first opens its own face capture screen and reports when that
     * screen ends.
     */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        InputData input;
        synchronized (this) {
            input = loggedIn;
            loggedIn = null; // one verification per login
        }
        WbFaceError error;
        if (input == null) {
            error = new WbFaceError("VERIFY_NOT_LOGGED_IN", "verification failed", "initSdk has not logged in");
        } else if (!hasFrontCamera(context)) {
            error = new WbFaceError("VERIFY_NO_FRONT_CAMERA", "verification failed", "the device has no front camera");
        } else {
            error = new WbFaceError("VERIFY_UNAVAILABLE", "verification failed",
                    "face capture and liveness check cannot run here");
        }
        Log.d(TAG, "startWbFaceVerifySdk: " + error);
        if (listener != null) {
            listener.onFinish(new WbFaceVerifyResult(false, error));
        }
    }

    private static boolean hasFrontCamera(Context context) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "camera query failed", e);
        }
        return false;
    }
}
