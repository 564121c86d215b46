// Stand-in for the NetEase Yidun HTProtect SDK: init reports through its callback; getTokenAsync
// answers off the main thread, within its timeout, a token that is the hex SHA-256 of the device
// identifier read by com.netease.htprotect.device.RomDetector, the product id, the business id and
// the role info set for that business.
package com.netease.htprotect;

import android.content.Context;
import android.util.Log;

import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.callback.HTPTokenCallback;
import com.netease.htprotect.device.RomDetector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class HTProtect {
    private static final String TAG = "HTProtect";
    public static final int INIT_OK = 200;
    public static final int INIT_BAD_ARGUMENT = 400;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HTProtect");
        t.setDaemon(true);
        return t;
    });

    private static Context appContext;
    private static String productId;
    private static final Map<String, String> roleInfo = new HashMap<>();

    private HTProtect() {
    }

    /**
     * The config argument is never read in this stub, so a server type or channel set on it has no
     * effect, unlike the HTProtect SDK, which applies them at init.
     */
    public static void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        int code;
        String msg;
        if (context == null || productId == null || productId.isEmpty()) {
            code = INIT_BAD_ARGUMENT;
            msg = "init failed: context and product id are required";
        } else {
            Context app = context.getApplicationContext();
            synchronized (HTProtect.class) {
                HTProtect.appContext = app != null ? app : context;
                HTProtect.productId = productId;
            }
            code = INIT_OK;
            msg = "init success";
        }
        Log.d(TAG, msg);
        if (callback != null) {
            callback.onReceive(code, msg);
        }
    }

    public static void setRoleInfo(String businessId, String roleId, String roleName, String roleAccount,
                                   String roleServer, int roleLevel, String vipName) {
        String joined = join(roleId, roleName, roleAccount, roleServer, String.valueOf(roleLevel), vipName);
        synchronized (HTProtect.class) {
            roleInfo.put(nz(businessId), joined);
        }
    }

    public static void getTokenAsync(final int timeoutMillis, final String businessId, final HTPTokenCallback callback) {
        if (callback == null) {
            return;
        }
        final Context context;
        final String product;
        final String role;
        synchronized (HTProtect.class) {
            context = appContext;
            product = productId;
            String r = roleInfo.get(nz(businessId));
            role = r != null ? r : "";
        }
        EXECUTOR.execute(() -> {
            if (context == null) {
                callback.onResult(new HTPTokenResult("", HTPTokenResult.CODE_NOT_INIT, "NOT_INIT"));
                return;
            }
            Future<String> token = EXECUTOR.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String deviceId = RomDetector.getRomName(context);
                    return sha256Hex(join(nz(deviceId), product, nz(businessId), role));
                }
            });
            HTPTokenResult result;
            try {
                result = new HTPTokenResult(token.get(timeoutMillis, TimeUnit.MILLISECONDS),
                        HTPTokenResult.CODE_OK, "OK");
            } catch (TimeoutException e) {
                token.cancel(true);
                result = new HTPTokenResult("", HTPTokenResult.CODE_TIMEOUT, "TIMEOUT");
            } catch (InterruptedException e) {
                token.cancel(true);
                Thread.currentThread().interrupt();
                result = new HTPTokenResult("", HTPTokenResult.CODE_ERROR, "ERROR");
            } catch (ExecutionException e) {
                Log.w(TAG, "token computation failed", e.getCause());
                result = new HTPTokenResult("", HTPTokenResult.CODE_ERROR, "ERROR");
            }
            callback.onResult(result);
        });
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(nz(parts[i]));
        }
        return sb.toString();
    }

    private static String sha256Hex(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
