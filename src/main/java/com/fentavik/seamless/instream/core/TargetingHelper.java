/*
 * Static device helpers: a check for whether a package is installed, the SIM operator name in
 * lower case, and a size formatter that scales by 1024 and groups digits with commas.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class TargetingHelper {

    private static final String ERROR="500";

    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // A successful lookup means the package is installed; NameNotFoundException means it
            // is not.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager.getSimOperatorName();
        carrierName=carrierName.toLowerCase();

        return carrierName;
    }
    /**
     * Divides by 1024 at most three times with truncating integer division and appends no unit.
     * Example: 1500000000000 becomes 1464843750, then 1430511, then 1396, printed as 1,396.
     */
    public static String formatSize(long size) {
        if(size >= 1024L) {
            size = size/1024L;
            if(size >= 1024L) {
                size = size/1024L;
                if(size >= 1024L) {
                    size /= 1024L;
                }
            }
        }
        StringBuilder resultBuffer = null;
        resultBuffer = new StringBuilder(Long.toString(size));
        // Inserts a comma before every third digit, counting from the right; values of 1024 to the
        // power 4 or more still have over four digits after three divisions.
        for (int i = resultBuffer.length()-3; i > 0; i-=3) {
            resultBuffer.insert(i,',');
        }
        return resultBuffer.toString();


    }

}
