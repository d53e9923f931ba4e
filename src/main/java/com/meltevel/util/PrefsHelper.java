package com.meltevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static Context appContext;
    public static int getInt(String key, String name, int df) {
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        return prefs.getInt(key, df);
    }

    public static String getString(String key, String name, String df) {
    	SharedPreferences prefs = appContext.getSharedPreferences(
    			name, Context.MODE_PRIVATE);
        return prefs.getString(key, df);
    }

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context){
        if(appContext == null){
            appContext = context;
        }
    }

    public static void remove(String key,String name) {
    	
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
    public static boolean getBoolean(String key, String name, boolean df) {
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, df);
    }

    public static void putInt(String
            key, String name, int value) {
    	
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static void putString(String key, String name, String value) {
    	
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void putBoolean(String key, String name, boolean value) {
        SharedPreferences prefs = appContext.getSharedPreferences(
        		name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
