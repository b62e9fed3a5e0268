/*
 * Background service that connects the shared Gotye chat API to the app. On creation it takes the
 * API from the application singleton, starts receiving offline messages and registers a listener.
 * A start intent with the init action initialises the API with an app key. The login action logs
 * in the account passed in the "name" extra and, when login returns 1, logs out and logs in once
 * more. Group invitations reaching the listener become a system notification that opens
 * MainActivity, and on destruction the service removes the listener and starts itself again.
 */
package com.jalsanor.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeNotify;
import com.jalsanor.app.BaseApplication;
import com.jalsanor.app.MainActivity;
import com.jalsanor.app.R;
import com.jalsanor.app.utils.AppUtil;

public class GotyeService extends Service {
    private static final String TAG = "GotyeService";
    public final static String ACTION_LOGIN = "JalsaNor.login";
    public final static String ACTION_INIT = "JalsaNor.init";
    private BaseApplication baseApplication;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = BaseApplication.getInstance();
        api = baseApplication.getGotyeUtil().getGotyeAPI();
        api.beginReceiveOfflineMessage();
        api.addListener(gotyeDelegate);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it restarts a sticky service, so neither
        // action runs in that case.
        if (intent != null) {
            if (ACTION_LOGIN.equals(intent.getAction())){
                String account = intent.getStringExtra("name");
                int code = api.login(account,null);
                Log.d("GotyeService login","code:" + code);
                // code 1: logged in offline, log in again
                if (code == 1) {
                    api.logout();
                    api.login(account,null);
                }
            }
            else if (ACTION_INIT.equals(intent.getAction())) {
                int code = api.init(getBaseContext(), "YOUR_GOTYE_APP_KEY");
                Log.d("GotyeService init", "code:" + code);
            }
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("app_service","onDestroy");
        if (gotyeDelegate != null) {
            GotyeAPI.getInstance().removeListener(gotyeDelegate);
        }
        // Starting a fresh instance from onDestroy keeps the service running after it is stopped;
        // the listener was removed above so the new instance's onCreate does not register a second
        // copy.
        Intent localIntent = new Intent();
        localIntent.setClass(this, GotyeService.class);
        startService(localIntent);
        super.onDestroy();
    }

    private GotyeAPI api;

    /**
     * Builds "<sender> invites you to join group [<name>]" and falls back to the group id when the
     * name is empty, e.g. sender Ann, unnamed group 42 gives "Ann邀请您加入群[42]".
     */
    private GotyeDelegate gotyeDelegate = new GotyeDelegate() {
        @Override
        public void onReceiveNotify(GotyeNotify notify) {
            String message = notify.getSender().getName() + "邀请您加入群[";
            if (!TextUtils.isEmpty(notify.getFrom().getName())) {
                message += notify.getFrom().getName() + "]";
            } else {
                message += notify.getFrom().getId() + "]";
            }
            MyNotify(message);
        }
    };
    /**
     * Notification.Builder.build() needs API level 16.
     */
    @TargetApi(16)
    private void MyNotify(String message) {

        String packageName = AppUtil.getTopAppPackage(getBaseContext());
        // Notifies only when the package reported on top is not this app, so nothing is posted
        // while the user is already inside it.
        if (!packageName.equals(getPackageName()))
        {
            NotificationManager notify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling and re-posting under the same id 0 means a new invitation replaces the
            // previous one instead of stacking.
            notify.cancel(0);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notify", 1);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras on each notification.
            PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notif = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setContentIntent(pendIntent)
                    .setSmallIcon(R.mipmap.icon)
                    .setWhen(System.currentTimeMillis())
                    .build();
            notify.notify(0, notif);
        }
    }
}
