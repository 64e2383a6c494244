/*
 * Keeps device key-value pairs as one JSON object in a file under the external storage root, so
 * values such as the device ID persist in shared storage. Writes go through updattKV, which reads
 * the whole file, merges one key and rewrites it. Reads go through getdattKC, which parses the
 * file and returns one string. Both do nothing when external storage is not mounted. Readers get
 * an empty string for a missing file, a missing key or a parse failure.
 */
package com.obvifen.x3dgame.lib;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

/**
 * 设备信息工具辅助类
 * JSONObject
 */
public class DeviceHelper {

    /**
     * 文件路径
     */
    private static String filepath = "/Android/data/code/sstem/device.log";

    /**
     * 更新 DeviceID
     * @param deviceid DeviceID
     * 调用方式:
     * 在要使用DeviceID 的程序里调用
     */
    public static void updateDeviceid(String deviceid){
        // Stored under the key "deviceid", the same key getDeviceid reads back.
        updattKV("deviceid",deviceid);
    }

    /**
     * 获取DeviceID
     * @return DeviceID 如果没有，返回空
     */
    public static String getDeviceid(){
        return getdattKC("deviceid");
    }

    /**
     * 获取文件中的 Device 信息
     * @param key 键值
     * @return value 返回值
     */
    public static String getdattKC(String key) {
        // Stays empty unless the file exists, parses and holds the key; jo.getString throws on a
        // missing key, and the catch swallows that, so callers see "" instead of an exception.
        String value="";
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            Log.e("DeviceHelper","getdattKC Sd Card is not present");
            return "";
        }
        File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + filepath);
        if(f.exists()){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));
                StringBuffer oldData = new StringBuffer();	//文件的旧有内容

                // Lines are joined without separators, which works because the writer emits the
                // JSON on a single line.
                String curStr = reader.readLine();
                while(curStr != null){
                    oldData.append(curStr);
                    curStr = reader.readLine();
                }

                JSONObject jo = new JSONObject(oldData.toString());	//将文件内容字符串转换成对象
                value = jo.getString(key);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return value;
    }

    /**
     * 更新文件中 对应的KV 值
     * @param key 键名
     * @param value 值
     */
    public static void updattKV(String key, String value) {

        // A null key or value is rejected here too, under the same storage-missing log message.
        if (key == null || value == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            Log.e("DeviceHelper","updattKV Sd Card is not present");
            return;
        }
        // 后面判断文件创建。

        try{
            File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + filepath);
            File parent = f.getParentFile();
            if (parent == null){
                return;
            }
            if (!parent.exists()){
                parent.mkdirs();
            }
            // A newly created file is empty; that is turned into "{}" below so the JSON parse does
            // not fail.
            if (!f.exists() && !f.createNewFile()){
                return;
            }
            JSONObject jo;
            BufferedReader reader = new BufferedReader(new FileReader(f));
            StringBuffer oldData = new StringBuffer();	//文件的旧有内容
            String curStr = reader.readLine();
            while(curStr != null){
                oldData.append(curStr);
                curStr = reader.readLine();
            }
            reader.close();
            String oldDataString = oldData.toString();
            if (oldDataString == null || oldDataString.equals("")){
                oldDataString = "{}";
            }
            // Parsing before writing keeps every other key; if the file holds invalid JSON the
            // constructor throws before the output stream is opened, so the file is left
            // unchanged.
            jo = new JSONObject(oldDataString);	//将文件内容字符串转换成对象

            jo.put(key, value);			//更新对象中的值
            // Opening without append truncates the file, so the merged object replaces the old
            // contents; e.g. {"a":"1"} followed by put("deviceid","x") is rewritten as one object
            // holding both a and deviceid.
            FileOutputStream fos = new FileOutputStream(f);
            StringBuffer newData = new StringBuffer();	//新的内容
            newData.append(jo.toString());
            byte newData1[] = newData.toString().getBytes("utf-8");
            fos.write(newData1);
            fos.close();

        }catch(Exception e){
            // On an exception the reader or the output stream may be left open.
            Log.e("DeviceHelper", String.valueOf(e.getLocalizedMessage()));
        }

    }
}
