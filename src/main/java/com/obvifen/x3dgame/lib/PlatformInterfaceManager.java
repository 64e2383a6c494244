/*
 * Holds the single name-to-handler table that links native code with the game's Unity side. Native
 * code registers PlatformInterface handlers by key, CallPlatformFunc runs one of them by key, and
 * CallScriptFunc sends a callback message back through UnityPlayer. Instance creates the manager
 * lazily on its first use.
 */
package com.obvifen.x3dgame.lib;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceManager

{
    private static PlatformInterfaceManager m_instance = null;
    private HashMap<String, PlatformInterface> m_platformfuncMap = null;
    public static synchronized PlatformInterfaceManager Instance()
    {
        if (m_instance == null)
        {
            m_instance = new PlatformInterfaceManager();
        }
        return m_instance;
    }

    private PlatformInterfaceManager()
    {
        m_platformfuncMap = new HashMap<String, PlatformInterface>();
    }
    public void RegistPlatformFunc(String name,  PlatformInterface func)
    {
        m_platformfuncMap.put(name,func);
    }
    public void UnregistPlatformFunc(String name)
    {
        m_platformfuncMap.remove(name);
    }


    /**
     * An unknown key yields "" rather than null; a registered handler's return value, null
     * included, is passed back unchanged.
     */
    public String CallPlatformFunc(String name ,String p1 ,String p2)
    {
        PlatformInterface pi = m_platformfuncMap.get(name);
        if(pi!=null)
        {
            return pi.PlatformFunc(p1,p2);
        }
        return "";
    }
    /**
     * Sends {"callback": cb, "data": data} as text to the CallScriptFunc method of the "GameMain"
     * object.
     */
    public void CallScriptFunc(String cb ,String data)
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("callback",cb);
            js.put("data", data);
            UnityPlayer.UnitySendMessage("GameMain","CallScriptFunc",js.toString());
        }
        catch( JSONException e1 )
        {
            e1.printStackTrace();
        }
    }

}
