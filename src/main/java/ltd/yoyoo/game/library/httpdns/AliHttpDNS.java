/*
 * Wraps the Alibaba HttpDns service in a process-wide singleton so a host name can be resolved to
 * IP addresses through static calls. init must run first and builds the service once;
 * getIpByHostAsync reads that shared instance and returns null if init was never called or the
 * lookup throws.
 */
package ltd.yoyoo.game.library.httpdns;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

public class AliHttpDNS {
    private static String TAG="AliHttpDNS";

    private HttpDnsService httpdns;
    private static volatile AliHttpDNS sInstance;
    private static final Object sLocker=new Object();

    public static void init(Context context,int accountId,String secretKey){
        if(sInstance==null){
            synchronized (sLocker){
                 // The second check under the lock keeps two racing threads from both constructing
                 // the service; later init calls are ignored, even with other credentials.
                 if(sInstance==null){
                     sInstance=new AliHttpDNS(context,accountId,secretKey);
                 }
            }
        }
    }

    private AliHttpDNS(Context context,int accountId,String secretKey){
        this.httpdns=HttpDns.getService(context, String.valueOf(accountId),secretKey);
        this.httpdns.setPreResolveAfterNetworkChanged(true);
    }

    public static String getIpByHostAsync(String host){

        if(!checkInstance()){
            return null;
        }

        try{
            String[] ipsArry=   sInstance.httpdns.getIpsByHostAsync(host);
            StringBuffer buffer =new StringBuffer();
            // A null or empty result yields an empty string, not null; two addresses give "a;b",
            // joined in their returned order.
            if(ipsArry!=null&&ipsArry.length>0){
                buffer.append(ipsArry[0]);
                for (int i=1;i<ipsArry.length;i++){
                    buffer.append(";").append(ipsArry[i]);
                }
            }
            return buffer.toString();
        }catch (Exception e){
            Log.d(TAG, "getIpByHostAsync err", e);
        }

        return null;
    }

    private static boolean checkInstance(){
        if(sInstance==null){
            Log.e(TAG, "invoke method failed! please call 'init' first");
            return false;
        }
        return true;
    }

}
