/*
 * Helpers for the config: a once-a-day update check based on a timestamp in shared preferences,
 * and a whole-file text reader.
 */
package app.lockscreen.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.lockscreen.log.Logger;

public class ConfigStorage {
    /**
     * 本地存储是否需要更新数据了
     */
    public static boolean isUpdateNeeded(Context context){
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("lock_screen_mutex",
                Context.MODE_PRIVATE);
        // 从本地存取上次更新数据的时间戳
        long storetime = prefs.getLong("lock_screen_mutex_update_time", 0);
        // The stored value is compared in seconds, so it must be written in seconds too; with no
        // stored time the default 0 makes the difference exceed 86400, and true is returned.
        long timenow = System.currentTimeMillis()/1000;
        Logger.debug("timenow："+timenow +" storetime:"+storetime);
        // 如果超过一天了，就需要更新数据
        if (timenow > storetime && (timenow-storetime) > 24 * 60 * 60) {
            Logger.debug("exceed 24 hour, need to update from server");
            return true;
        }
        return false;
    }

    /**
     * 把文件的内容读出来
     *
     * @return 文件内容
     */
    public static String readText(File file) {
        // Returns an empty string for a missing file or any read error, and otherwise appends a
        // newline after every line, including the last.
        String ret = "";
        try (InputStream instream = new FileInputStream(file)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            //分行读取
            while ((line = buffreader.readLine()) != null) {
                ret += line + "\n";
            }
            instream.close();
        } catch (java.io.FileNotFoundException e) {
        } catch (IOException e) {
        }
        return ret;
    }

}
