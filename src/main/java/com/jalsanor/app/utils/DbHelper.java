/*
 * Builds the xUtils database configuration used by callers such as FileHelper, with a fixed schema
 * version and an upgrade listener that only logs the versions.
 */
package com.jalsanor.app.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;

public class DbHelper {
    /**
     * Raising this makes existing databases report an upgrade to SimpleDbUpgradeListener, which
     * performs no migration.
     */
    private static final int version = 1;

    public static DbUtils.DaoConfig getDaoConfig(Context context) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbVersion(version);
        config.setDbUpgradeListener(new SimpleDbUpgradeListener());
        return config;
    }

    private static class SimpleDbUpgradeListener implements DbUtils.DbUpgradeListener
    {

        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            Log.d("Upgrade db", "old:" + oldVersion + ",new:" + newVersion);
        }
    }
}
