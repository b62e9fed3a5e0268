/*
 * Returns the push registration id that the Umeng registrar holds for this device.
 */
package com.jalsanor.app.otherutil;

import android.content.Context;

import com.umeng.message.UmengRegistrar;

public class UMengUtil {
    public static String getDeviceTocken(Context context){
        return UmengRegistrar.getRegistrationId(context);
    }

}
