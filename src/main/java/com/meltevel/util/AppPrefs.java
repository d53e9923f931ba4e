package com.meltevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs extends PrefsHelper {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static String baseInfoFile  = "base_info";
	private static String reportInfoFile = "report_info";
	private static String taskInfoFile = "task_info";
	
	public static int getUid(){
        return getInt("uid_v1",baseInfoFile,0);
    }

    public static void setUid(int uid){
        putInt("uid_v1",baseInfoFile, uid);
    }
    
    public static void setTaskInfo(int taskId, String info) {
    	putString("" + taskId, taskInfoFile, info);
    }

    public static void setChannel(String channel){
        putString("channel",baseInfoFile, channel);
    }
    // 用来记录某个任务是否已经做过了。
    
    public static boolean isTaskDone(int id, int step) {
    	return getBoolean("" + id + "-" + step, taskInfoFile, false);
    }

    public static void setInviteId(int inviteId){
        putInt("inviteId",baseInfoFile, inviteId);
    }
    
    public static void markTaskDone(int id, int step) {
    	putBoolean("" + id + "-" + step, taskInfoFile, true);
    }
    
    public static void setImsi(String imsi){
        putString("imsi",baseInfoFile, imsi);
    }
    
    public static boolean isRegistered(){
        return getBoolean("isReg",baseInfoFile, false);
    }
    
    /**
     * 根据任务编号，获取任务缓存的状态记录。
     */
    public static JSONObject getTaskInfo(int id) {
    	JSONObject info = null;
    	String data = getString("" + id, taskInfoFile, "");
    	if(!data.equals("")) {
    		try {
    			info = new JSONObject(data);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	return info;
    }
    
    public static void markRegistered(){
        putBoolean("isReg",baseInfoFile, true);
    }

    public static void setImei(String imei){
        putString("imei",baseInfoFile, imei);
    }
    
    public static String getChannel(){
        return getString("channel",baseInfoFile, "");
    }

    public static void setReportAdStatus(String str){
        putString("reportAdStatus",reportInfoFile, str);
    }
    
    public static int getInviteId(){
        return getInt("inviteId",baseInfoFile,0);
    }
    
    public static void setShareContent(String str){
        putString("ShareContent",baseInfoFile, str);
    	markShareToday();
    }
    
    public static String getImsi(){
        return getString("imsi",baseInfoFile,"");
    }
    
    public static void setReportTaskStep(String str){
        putString("reportTaskSetp",reportInfoFile, str);
    }
    
    public static String getImei(){
        return getString("imei",baseInfoFile,"");
    }
    
    public static String getReportAdStatus(){
        return getString("reportAdStatus",reportInfoFile,"");
    }

    public static void clearReportAdStatus(){
        remove("reportAdStatus",reportInfoFile);
    }
    
    public static boolean isShareToday() {
    	return getString("GetShare", baseInfoFile, "").equals(
    			dateFormat.format(new Date()));
    }
    
    public static void markShareToday() {
    	putString("GetShare", baseInfoFile, dateFormat.format(new Date()));
    }
    
    public static boolean isUserAppListReported(){
        return getBoolean("reportUserAppList",reportInfoFile, false);
    }

    public static void markUserAppListReported(){
        putBoolean("reportUserAppList",reportInfoFile, true);
    }
    
    public static String getShareContent() {
    	return getString("ShareContent", baseInfoFile, "");
    }
}
