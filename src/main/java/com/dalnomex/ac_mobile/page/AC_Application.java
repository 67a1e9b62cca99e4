/*
 * Application subclass that publishes itself and the app's SharedPref through static fields set in
 * onCreate. It also keeps a list of registered activities so they can be finished all together or
 * from the newest end.
 */
package com.dalnomex.ac_mobile.page;

import android.app.Activity;
import android.app.Application;

import com.dalnomex.ac_mobile.Constant;
import com.dalnomex.ac_mobile.sharedpref.SharedPref;

import java.util.LinkedList;
import java.util.List;

public class AC_Application extends Application {

    public static AC_Application mApplicationContext = null;
    
    public static SharedPref mSharedPref = null;
    
    public static boolean flag=false;
    
    public static boolean DEBUG=true;
    
    private List<Activity> activityList=new LinkedList<Activity>();
    
    @Override
	public void onCreate() {
		super.onCreate();		
    	mApplicationContext = this;
    	
    	// Other classes read mSharedPref statically, and it stays null until this line runs.
    	mSharedPref = SharedPref.getInstance(Constant.AC_SP, mApplicationContext);
	}
	
	
	/**
     * Add to the activity list
     */
    public void addActivity(Activity activity)
    {
		activityList.add(activity);
    }
	
	/**
     * Remove from the activity list
     */
    public void removeActivity(Activity activity)
    {
		activityList.remove(activity);
    }
    
    /**
     * exit system
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();           
        }
       
    }
    
    /**
     * Finishes the last `level` activities in the list
     */
    
    public void returnActivity(int level)
    {
    	for(int i=0;i<level;i++)
    	{

    		// Counts back from the newest entry: with five activities and level 2, indexes 4 and 3
    		// are finished. This loop removes nothing from the list, and a level larger than the
    		// list size throws IndexOutOfBoundsException.
    		activityList.get(activityList.size() - 1 - i).finish();
    	}
    }
    
}
