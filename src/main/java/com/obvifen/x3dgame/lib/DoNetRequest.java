/*
 * Performs an HTTP GET on a background thread and hands the response body to the Unity scene. Each
 * DoGetRequest call starts a new thread that runs doGetTrans. doGetTrans reads the whole body line
 * by line and sends it as one string to the HttpGetResponse method of the GameMain object. IO
 * errors are printed, and in that case nothing is sent to Unity.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoNetRequest {

    private static Context mContext;

    public static void doGetTrans(String urlstr) throws IOException {
        {
            Log.e("x3dgame", "doGetTrans begin");
            StringBuilder json = new StringBuilder();
            URL url = new URL(urlstr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // HttpURLConnection's getInputStream throws for status 400 or above, so the Unity
            // callback fires only for responses below that.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                String line;
                // Line breaks are dropped when joining, so a multi-line body arrives as a single
                // line.
                while ((line = bufferedReader.readLine()) != null)
                {
                    json.append(line);
                }
            } finally {
                bufferedReader.close();
                urlConnection.disconnect();
            }
            Log.e("x3dgame", "android call GameMain->HttpGetResponse" );
            UnityPlayer.UnitySendMessage("GameMain", "HttpGetResponse", json.toString());
        }
    }


    static public void init(Context ctx){
        mContext = ctx;
    }

    /**
     * 使用HttpURLConnection的get方法请求数据
     * @param request_url 网络地址url
     */
    static  public void DoGetRequest(final String request_url) {
        Thread myThread = new Thread(new Runnable() {
            public void run() {
                Log.e("x3dgame", "void run begin");
                try {
                    doGetTrans(request_url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        myThread.start();
    }




}
