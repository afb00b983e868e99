/*
 * Forwards game lifecycle, payment, custom event and level progress reports to the Umeng analytics
 * agents. onCreate must run first: it stores the application context in a static field that the
 * other reporting methods pass to the agents, and it initializes the game agent. onResume and
 * onPause bracket the tracked play time. The other methods log each report under the MobclickAgent
 * tag before sending it.
 */
package com.torvefen.engine.android.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class Umeng {
	private final String tag = "MobclickAgent";
	private final String mPageName = "BubbleGame";
	/**
	 * Static, so it is shared by all instances and stays null until onCreate runs.
	 */
	private static Context mContext;
	
    public Umeng()
    {
    }
    //----------------------------------------------------------------------------
    public void onCreate(Context context)
    {
    	// Keeping the application context instead of the given one stops the static field from
    	// holding on to an Activity.
    	mContext = context.getApplicationContext();
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(mContext);
        UMGameAgent.setTraceSleepTime(false); //默认每次启动都记录， 设置为true仅记录一次
        
        //用于切换 session 的统计模式
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_GAME);
    }
    //----------------------------------------------------------------------------
    public void onResume()
    {
        //友盟统计游戏时长
        UMGameAgent.onResume(mContext);
    }
    //----------------------------------------------------------------------------
    public void onPause()
    {
        //友盟统计游戏时长
        UMGameAgent.onPause(mContext);
    }
    //----------------------------------------------------------------------------
    //付款、收款
    public void Pay(int cost, int get)
    {
    	Log.d(tag, "花费"+cost+"|购买钻石"+get);
        UMGameAgent.pay(cost, get, 1);
    }
    
    //----------------------------------------------------------------------------
    //推送自定义事件（valueType为空时不带参数）
    public void PushEvent(String event, String valueType, String value)
    {
	    // Only an exactly empty string selects the form without parameters; a null valueType goes
	    // to the map branch as a null key.
	    if("".equals(valueType))
	    {
	    	Log.d(tag, event);
	    	MobclickAgent.onEvent(mContext, event);
	    }
	    else
	    { 
	    	Log.d(tag, event+" "+valueType+" "+value);
	    	Map<String,String> map_ekv = new HashMap<String,String>();  
	    	map_ekv.put(valueType, value); 
			MobclickAgent.onEvent(mContext, event, map_ekv);  
	    }
    }
    
    //----------------------------------------------------------------------------
    //获得星星数量
    public void GetStars(String level, int stars)
    {
        Log.d(tag, "Level "+level+" 星数 "+ stars);
        
        Map<String,String> map_ekv = new HashMap<String,String>();  
	    // The count is turned into a string because the event map holds strings; level "12" with 3
	    // stars sends event "stars_12" with num "3".
	    map_ekv.put("num", ""+stars); 
	    MobclickAgent.onEvent(mContext, "stars_"+level, map_ekv);  
    }
    //----------------------------------------------------------------------------
    //检查关卡（0:开始  1:成功  2:失败）
    //开始-开始计数关卡开始
    //结束-[成功]-关卡任务成功
    //结束-[失败]-关卡任务失败
    public void CheckLevel(String level, int state)
    {
        // Any state other than 0, 1 or 2 matches no case and is dropped without a log line or a
        // report.
        switch (state)
        {
            case 0:
                Log.d(tag, "开始关卡 "+level);
                UMGameAgent.startLevel(level);
                break;
            case 1:
                Log.d(tag, "关卡结束-成功 "+level);
                UMGameAgent.finishLevel(level);
                break;
            case 2:
                Log.d(tag, "关卡失败 "+level);
                UMGameAgent.failLevel(level);
                break;
        }
    }
}
