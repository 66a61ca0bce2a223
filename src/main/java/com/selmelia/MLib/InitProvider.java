/*
 * Hooks the deep link listener into the app at startup through a content provider, whose onCreate
 * the platform runs as the process starts. The provider holds no data: its query, insert, update,
 * delete and type calls all return null or zero.
 */
package com.selmelia.MLib;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class InitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();       
        // The listener is registered only when the provider's context is the Application itself.
        if(context instanceof Application){
        	Log.d("MLog", "onCreate");
            Application application = (Application)context;
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
        // Returning true reports that the provider loaded.
        return true;
    } 
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
