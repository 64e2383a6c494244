/*
 * Holds the platform layer's action codes and event names: sixteen int action codes numbered 1
 * through 16, a list of event-name strings, and a lookup map that turns an action's name into its
 * code. Each event string holds exactly its constant's own name, so a name received as text
 * matches its constant directly. The map covers every int code and none of the event strings, so
 * only action codes can be resolved from text.
 */
package com.obvifen.platform;

import java.util.HashMap;

public class PlatformSdkAction {
	/**
	 * Codes run from 1 to 16 with no gaps or repeats, so each can serve as a key or switch label.
	 * A new action would take the next free number (17) and also need an entry in sHashMap below,
	 * or it cannot be found by name.
	 */
	static public final int Level_Change = 1;
	static public final int Role_Name = 2 ;
	static public final int Server_Id = 3;
	static public final int Create_Role_Time = 4;
	static public final int Show_Webus_Ques = 5;
	static public final int Show_Svip_Page = 6;
	static public final int Webus_Switch = 7;
	static public final int Show_Webus_Chat = 8;
	static public final int Action_Check_Anti = 9;
	static public final int Action_Open_Realview = 10;
	static public final int Action_Select_Server = 11;
	/**
	 * Declared out of numeric order but has value 12, separate from Level_Change (1). The map
	 * holds both under their own names.
	 */
	static public final int Level_Change_Action = 12;
	static public final int Action_Qd_On_Webus = 13;
	static public final int total_pay_quantity = 14;
	static public final int game_ext_static = 15; // 静态上报的各种参数
	static public final int get_account_bindurl = 16;
	

    /**
     * Each event value equals its identifier, including EVENT_FIVE_START, which lacks the
     * EVENT_NAME_ prefix. Renaming a constant without its value, or the reverse, breaks that
     * one-to-one match.
     */
    static public final String EVENT_NAME_GAME_USER_INFO = "EVENT_NAME_GAME_USER_INFO";
    static public final String EVENT_NAME_ROLE_CREATE = "EVENT_NAME_ROLE_CREATE";
	static public final String EVENT_NAME_LEVEL_UP = "EVENT_NAME_LEVEL_UP";
	static public final String EVENT_NAME_FIRST_PAY = "EVENT_NAME_FIRST_PAY";
	static public final String EVENT_NAME_PURCHASE_OK = "EVENT_NAME_PURCHASE_OK";
	static public final String EVENT_NAME_UNLOCK_ACHIEVEMENT = "EVENT_NAME_UNLOCK_ACHIEVEMENT";
	static public final String EVENT_NAME_ACTIVITY_COMPLETE = "EVENT_NAME_ACTIVITY_COMPLETE";
	static public final String EVENT_NAME_SKILL_UP = "EVENT_NAME_SKILL_UP";
	static public final String EVENT_NAME_PURCHASE_START = "EVENT_NAME_PURCHASE_START";
	static public final String EVENT_NAME_PURCHASE_CANCEL = "EVENT_NAME_PURCHASE_CANCEL";
	static public final String EVENT_NAME_OPEN_BACKPACK = "EVENT_NAME_OPEN_BACKPACK";
	static public final String EVENT_NAME_JOIN_GROUP = "EVENT_NAME_JOIN_GROUP";
	static public final String EVENT_NAME_CREATE_GROUP = "EVENT_NAME_CREATE_GROUP";
	static public final String EVENT_NAME_JOIN_FRIENDS = "EVENT_NAME_JOIN_FRIENDS";
	static public final String EVENT_NAME_FACEBOOK_SHARE = "EVENT_NAME_FACEBOOK_SHARE";
	static public final String EVENT_NAME_RECEIVE_GIFTS = "EVENT_NAME_RECEIVE_GIFTS";
	static public final String EVENT_NAME_MISSION = "EVENT_NAME_MISSION";
	static public final String EVENT_NAME_ACTIVITY_START = "EVENT_NAME_ACTIVITY_START";
	static public final String EVENT_NAME_DAILY_CHECK = "EVENT_NAME_DAILY_CHECK";
	static public final String EVENT_NAME_PATH_END = "EVENT_NAME_PATH_END";
	static public final String EVENT_NAME_STAGE_QUICK_PASS = "EVENT_NAME_STAGE_QUICK_PASS";
	static public final String EVENT_NAME_REGISTRATION = "EVENT_NAME_REGISTRATION";
	static public final String EVENT_NAME_TEAM_JOIN = "EVENT_NAME_TEAM_JOIN";
	static public final String EVENT_NAME_TEAM_QUIT = "EVENT_NAME_TEAM_QUIT";
	static public final String EVENT_NAME_TEAM_CREATE = "EVENT_NAME_TEAM_CREATE";
	static public final String EVENT_NAME_GIFT_CODE = "EVENT_NAME_GIFT_CODE";
	static public final String EVENT_NAME_IN_APP_CLICK = "EVENT_NAME_IN_APP_CLICK";
	static public final String EVENT_NAME_COMBAT_POWER = "EVENT_NAME_COMBAT_POWER";
	static public final String EVENT_NAME_STORE_OPEN = "EVENT_NAME_STORE_OPEN";
	static public final String EVENT_NAME_STORE_CLOSE = "EVENT_NAME_STORE_CLOSE";
	static public final String EVENT_NAME_GAMEMAIL = "EVENT_NAME_GAMEMAIL";
	static public final String EVENT_NAME_GAMEMAIL_RECEIVE = "EVENT_NAME_GAMEMAIL_RECEIVE";
	static public final String EVENT_NAME_PURCHASE_ITEM = "EVENT_NAME_PURCHASE_ITEM";
	static public final String EVENT_NAME_ITEM_GET = "EVENT_NAME_ITEM_GET";
	static public final String EVENT_NAME_USE_ITEM = "EVENT_NAME_USE_ITEM";
	static public final String EVENT_NAME_STAGE_END = "EVENT_NAME_STAGE_END";
	static public final String EVENT_NAME_STAGE_START = "EVENT_NAME_STAGE_START";
	static public final String EVENT_NAME_GAME_QUIT = "EVENT_NAME_GAME_QUIT";
	static public final String EVENT_NAME_CHAT_OPEN_GUILD = "EVENT_NAME_CHAT_OPEN_GUILD";
	static public final String EVENT_NAME_CHAT_OPEN = "EVENT_NAME_CHAT_OPEN";
	static public final String EVENT_NAME_CHAT = "EVENT_NAME_CHAT";
	static public final String EVENT_NAME_PATH_START = "EVENT_NAME_PATH_START";
	static public final String EVENT_NAME_GET_STORE_COIN = "EVENT_NAME_GET_STORE_COIN";
	static public final String EVENT_NAME_GET_GAME_COIN = "EVENT_NAME_GET_GAME_COIN";
	static public final String EVENT_NAME_GET_LEVEL = "EVENT_NAME_GET_LEVEL";
	static public final String EVENT_FIVE_START = "EVENT_FIVE_START";
	static public final String EVENT_NAME_ENTER_ACTIVITY = "EVENT_NAME_ENTER_ACTIVITY";
	static public final String EVENT_NAME_GAME_START = "EVENT_NAME_GAME_START";
    static public final String EVENT_NAME_GAME_RESUME = "EVENT_NAME_GAME_RESUME";
	
	
	/**
	 * Built with double-brace initialization, which makes an anonymous HashMap subclass and runs
	 * the put calls once when the class is initialized. Keys are the constants' names spelled
	 * exactly, mixed case included: get("Server_Id") returns 3, while get("server_id") returns
	 * null, and unboxing that null into an int throws NullPointerException. The field is neither
	 * final nor wrapped, so entries added or removed at runtime are seen by every later lookup.
	 */
	public static HashMap<String, Integer> sHashMap = new HashMap<String, Integer>() {
		{
			put("Level_Change", Level_Change);
			put("Level_Change_Action", Level_Change_Action);
			put("Role_Name", Role_Name);
			put("Server_Id", Server_Id);
			put("Create_Role_Time", Create_Role_Time);
			put("Show_Webus_Ques", Show_Webus_Ques);
			put("Show_Svip_Page", Show_Svip_Page);
			put("Webus_Switch", Webus_Switch);
			put("Show_Webus_Chat", Show_Webus_Chat);
			put("Action_Check_Anti", Action_Check_Anti);
			put("Action_Open_Realview", Action_Open_Realview);
			put("Action_Select_Server", Action_Select_Server);
			put("Action_Qd_On_Webus", Action_Qd_On_Webus);
			put("total_pay_quantity", total_pay_quantity);
			put("game_ext_static", game_ext_static);
			put("get_account_bindurl", get_account_bindurl);
		}
	};
	
}
