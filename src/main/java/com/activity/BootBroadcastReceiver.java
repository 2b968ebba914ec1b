/*
 * Starts PushService when the saved start-on-boot switch allows it, the service is not already
 * running and a port has been saved. The connection details are read from the shared preferences
 * and handed to the service as the IP, PORT and ID extras.
 */
package com.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.server.PushService;
import com.valrator.hdprocloud.MaApplication;

public class BootBroadcastReceiver extends BroadcastReceiver {  
    static final String action_boot = "android.intent.action.BOOT_COMPLETED";  
  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	SharedPreferences info = context.getSharedPreferences(MaApplication.getPreferencesName(), 
        		Context.MODE_PRIVATE);
    	boolean bStartPushServiceOnBoot = info.getBoolean("MA_SOB_SWITCH", true);
    	// The switch defaults to true, so an unset preference still lets the service start.
    	if(bStartPushServiceOnBoot != true)
    		return;
    	boolean isServiceRunning = false; 
        ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE); 
        
        // Integer.MAX_VALUE asks for every running service; each one is matched on its full class
        // name.
        for (ActivityManager.RunningServiceInfo service :  
                manager.getRunningServices(Integer.MAX_VALUE)) { 
            if ("com.server.PushService".equals(service.service.getClassName())) 
            {    
                System.out.println(service.service.getClassName());
                isServiceRunning = true; 
            } 
        } 
        // A PORT of -1, the default when none is saved, means no server is configured, so nothing
        // starts.
        if(isServiceRunning == false && info.getInt("PORT", -1) != -1)
        {
	    	Intent intentService = new Intent(MaApplication.getContext(), PushService.class);			
			intentService.putExtra("IP", info.getString("IP", ""));//获取IP
			intentService.putExtra("PORT", info.getInt("PORT", -1));//获取PORT
			intentService.putExtra("ID", info.getString("ID", ""));	//获取ID		
			context.startService(intentService);
	    	
        }
    }   
}
