/*
 * Holds process-wide static settings for the lock-screen coordination: the identity fields filled
 * by LockScreenManager.init, the parsed array of package and level entries, and this app's own
 * level. loadConfig builds the array from a file in the app's files directory, falling back to a
 * built-in three-entry default. It then takes ownLevel from the entry matching this app's package
 * and finally calls ConfigStorage.isUpdateNeeded.
 */
package app.lockscreen.config;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lockscreen.LockScreenManager;
import app.lockscreen.log.Logger;
import app.lockscreen.storage.ConfigStorage;

public class AppConfig {
    public static String appId = "";
    public static String appSecret = "";
    public static String appChannel = "";
    public static String appVersion = "";
    public static String appName = "";
    public static String appUrl = "";
    /**
     * Stays 0 when this package has no entry, which makes every other package count as
     * same-or-higher level in LockScreenManager.
     */
    static int ownLevel = 0;
    static JSONArray configArray;
    public static JSONArray getConfigArray() {
        return configArray;
    }

    public static int getOwnLevel() {
        return ownLevel;
    }

    public static void loadConfig(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/lockscreenmutex.config");
        boolean useAndLoadFile = false;
        String configStr = "";
        // An existing but empty or unreadable file also falls back to the built-in default, since
        // readText returns an empty string on read errors; only non-empty file content sets
        // useAndLoadFile.
        if (file.exists()) {
            configStr = ConfigStorage.readText(file);
            if (configStr != null && configStr.length() > 0) {
                useAndLoadFile = true;
            } else {
                configStr = "[{\"pkg\":\"com.wifi.reader\",\"level\":3},{\"pkg\":\"com.wifi.reader.free\",\"level\":2},{\"pkg\":\"com.wifi.reader.lite\",\"level\":1}]";
            }
            Logger.debug("exist config file");
        } else {
            Logger.debug(" not exist config file");
            // 把手机版，免费版，lite版的包名直接写进来，供一个基本数据
            configStr = "[{\"pkg\":\"com.wifi.reader\",\"level\":3},{\"pkg\":\"com.wifi.reader.free\",\"level\":2},{\"pkg\":\"com.wifi.reader.lite\",\"level\":1}]";
        }
        Logger.debug("get config data:" + configStr);
        try {
            configArray = new JSONArray(configStr);
        } catch (Exception ex) {
        }
        // 文件内容解析失败时，回到默认的配置
        if (configArray == null && useAndLoadFile) {
            // Only file content gets this second attempt, because the built-in string is the same
            // one that was just parsed.
            try {
                configArray = new JSONArray("[{\"pkg\":\"com.wifi.reader\",\"level\":3},{\"pkg\":\"com.wifi.reader.free\",\"level\":2},{\"pkg\":\"com.wifi.reader.lite\",\"level\":1}]");
            } catch (Exception ex) {
            }
        }
        if (configArray != null) {
            Logger.debug("configJSONArray not null");
            if (configArray != null && configArray.length() > 0) {
                String selfPkg = context.getPackageName();
                for (int index=0;index<configArray.length();index++) {
                    JSONObject node = configArray.optJSONObject(index);
                    if (node != null) {
                        int level = node.optInt("level");
                        String pkg = node.optString("pkg");
                        Logger.debug("init, pkg:" + pkg + " level:" + level);
                        // The first entry whose pkg equals this package wins; optInt gives 0 when
                        // level is missing.
                        if(selfPkg.equals(pkg)) {
                            Logger.debug("find ownLevel:" + level);
                            ownLevel = level;
                            break;
                        }
                    }
                }
            }
        }
        // 本地加载完成后，再比较一下时间，
        ConfigStorage.isUpdateNeeded(context);
    }
    private static Context getContext() {
        return LockScreenManager.getInstance().getContext();
    }
}
