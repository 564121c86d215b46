// Stand-in for the LINE login SDK, a sign-in service that is not rebuilt here. The login intent
// opens LINE's login screen for the channel; its answer comes back to onActivityResult as an
// Intent that carries a LineLoginResult, which getLoginResultFromIntent reads.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_RESULT = "line_login_result";

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    /** No answer (the screen closed without one) counts as cancelled. */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        LineLoginResult result = data == null ? null : (LineLoginResult) data.getSerializableExtra(EXTRA_RESULT);
        return result != null ? result : LineLoginResult.error(LineLoginResult.CANCEL, "login cancelled");
    }
}
