/*
 * Coordinates which of several configured apps may show its lock screen, using per-package levels
 * from AppConfig and calls to a content provider whose authority is another app's package name
 * plus ".lockscreenmutex.provider". After init creates the singleton and loads the config,
 * findBlockingPackage asks other configured packages at the same or higher level whether they are
 * alive. If none is, it records a start flag for this package. notifyLockScreenStarted requires
 * that flag, registers the activity and asks lower-level packages to quit, while
 * onLockScreenDestroyed and quitLockScreen reset the activity entry and the flag.
 */
package app.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lockscreen.config.AppConfig;
import app.lockscreen.log.Logger;

public class LockScreenManager {
    /**
     * Set only by init, so getInstance returns null until then.
     */
    private static LockScreenManager instance;
    private Context context;

    private LockScreenManager(Context context) {
        this.context = context;
    }
    /**
     * Keyed by package name; entries are reset to null rather than removed, and
     * isLockScreenShowing treats null as not showing.
     */
    private static HashMap<String, Activity> activities = new HashMap<>();
    private static void registerActivity(Activity activity, String pkg) {
        activities.put(pkg, activity);
    }
    /**
     * Holds "canstart" once findBlockingPackage finds nothing blocking; handleLockScreenStarted
     * refuses when the value is null or empty, and the destroy and quit paths reset it, so each
     * start needs a fresh findBlockingPackage call.
     */
    private static HashMap<String,String> startFlags = new HashMap<>();
    private static boolean askPackageQuit(Context context, String pkg) {
        try {
            // A null reply or any exception, which is logged, yields false.
            Uri uri = Uri.parse("content://" + pkg + ".lockscreenmutex.provider");
            Bundle bundle = context.getContentResolver().call(uri, "askLockScreenQuit", null, null);
            if (bundle != null) {
                boolean quited = bundle.getBoolean("quited", false);
                return quited;
            }
        } catch (Exception ex) {
            Logger.error("ex:" + ex.getMessage());
        }
        return false;
    }
    public static LockScreenManager getInstance() {
        return instance;
    }
    /**
     * 检查是否有比当前应用更高级别的的需要展示当前锁屏的应用，且不被销毁。
     * @return 返回的包名
     */
    public static String findBlockingPackage() {
        // Returns "" before init, null when this app may start its lock screen, or the first
        // configured package, in array order, that blocks it.
        if(LockScreenManager.getInstance() != null && LockScreenManager.getInstance().getContext() != null) {
            String selfPkg = LockScreenManager.getInstance().getContext().getPackageName();
            // 这里直启自身的判断较为特殊，程序只要直接得到自身的level即可
            int ownlevel = AppConfig.getOwnLevel();
            Logger.debug("hasLockScreenBlock self:"+selfPkg + " ownlevel:" + ownlevel);
            // 循环判断其它应用是否比自身的优先级更高
            try {
                // An exception in this loop is swallowed by the empty catch below, and control
                // falls through to storing the flag and returning null as if nothing blocked.
                JSONArray configJSONArray = AppConfig.getConfigArray();
                if (configJSONArray != null && configJSONArray.length() > 0) {
                    for (int index = 0; index < configJSONArray.length(); index++) {
                        JSONObject node = configJSONArray.optJSONObject(index);
                        if (node != null) {
                            int level = node.optInt("level");
                            String pkg = node.optString("pkg");
                            Logger.debug("hasLockScreenBlock index:" + (index+1) + " pkg:" + pkg + " level:" + level);
                            if(!selfPkg.equals(pkg)) {
                                // Equal levels block too: with own level 2 and entries at 3, 2 and
                                // 1, the others at 3 and 2 are checked; with no entry for this
                                // package its level is 0, so all others are.
                                if (level >= ownlevel) {
                                    // A package blocks only if its provider answers alive as true.
                                    boolean active = isPackageAlive(LockScreenManager.getInstance().getContext(), pkg);
                                    if(active) {
                                        // 存在拥有比自身更高优先级的包，自身应该直接按黑名单约束处理
                                        Logger.debug(" high or equal level alive:" + pkg);
                                        return pkg;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex){

            }
            // 注册一下自身，特别的，如果不是配置中的包，就不判定在黑名单中
            startFlags.put(selfPkg,"canstart");
            Logger.debug("hasLockScreenBlock self:"+selfPkg + " ownlevel:" + ownlevel + " can start lockscreen");
            return null;
        } else  {
            Logger.debug("LockMutexApp not init");
            return "";
        }
    }
    /**
     * 应用内初始化调用
     * @param context 上下文
     * @param id 应用id
     * @param secret 应用秘钥
     * @param name 应用名称
     */
    public static void init(Application context, String id, String secret, String channel, String version, String name, String serverUrl) {
        // Must run first: it fills the static AppConfig fields, creates the singleton, then loads
        // the config that supplies the levels.
        AppConfig.appId = id;
        AppConfig.appSecret = secret;
        AppConfig.appChannel = channel;
        AppConfig.appName = name;
        AppConfig.appUrl = serverUrl;
        AppConfig.appVersion = version;
        instance = new LockScreenManager(context);
        AppConfig.loadConfig(context);
    }

    private static boolean isPackageAlive(Context context, String pkg) {
        try {
            Uri uri = Uri.parse("content://" + pkg + ".lockscreenmutex.provider");
            Bundle bundle = context.getContentResolver().call(uri, "isLockScreenAlive", null, null);
            if (bundle != null) {
                boolean active = bundle.getBoolean("alive", false);
                return active;
            }
        } catch (Exception ex) {
            Logger.error("ex:" + ex.getMessage());
        }
        return false;
    }

    /**
     锁屏启动后的通知，level比自身低的应用需要被通知退出锁屏
     @param activity 启动的锁屏activity
     @return 是否通知了其它应用退出
     */
    public static boolean notifyLockScreenStarted(Activity activity) {
        // Passes force as false, so the start flag from findBlockingPackage is required.
        return handleLockScreenStarted(activity, false);
    }

    /**
     * 锁屏在destroy，要把自己的allactivities的实例干掉，并且把startflag标识清空
     */
    public static void onLockScreenDestroyed(Activity instance) {
        // 把注册表中登记过的自身干掉
        if(instance!= null) {
            String pkg = instance.getPackageName();
            Logger.debug("lockScreenDestroyed pkg:"+pkg + ",activity:" + instance);
            activities.put(pkg,null);
            startFlags.put(pkg, null);
        }
    }
    private static boolean handleLockScreenStarted(Activity activity, boolean force) {
        boolean callfinish = false;

        String pkg = activity.getPackageName();
        // Registered before the flag check, so on the refusal path the entry exists until
        // onLockScreenDestroyed resets it.
        registerActivity(activity, pkg);
        // 这里直启自身的判断较为特殊，程序只要直接得到自身的level即可
        int ownlevel = AppConfig.getOwnLevel();
        Logger.debug("lockScreenStarted, pkg:" + pkg + " ownlevel:" + ownlevel);
        // 0 如果从来就没有起来的flag，并且发现自身将启动了，要干掉自身，在逻辑上避免不应该发生繁殖
        String have = startFlags.get(pkg);
        if(TextUtils.isEmpty(have) && !force) {
            activity.finish();
            onLockScreenDestroyed(activity);
            Logger.debug("lockScreenStarted, pkg:" + pkg + " should be finish,because startflag not exist");
            return false;
        }
        // 通知优先级比自身低的应用退出锁屏
        try {
            JSONArray configJSONArray = AppConfig.getConfigArray();
            if (configJSONArray != null && configJSONArray.length() > 0) {
                for (int index = 0; index < configJSONArray.length(); index++) {
                    JSONObject node = configJSONArray.optJSONObject(index);
                    if (node != null) {
                        int level = node.optInt("level");
                        String pkg1 = node.optString("pkg");
                        Logger.debug("lockScreenStarted,index:" + (index+1) + " pkg:" + pkg1 + " level:" + level);
                        if(!pkg.equals(pkg1)) {
                            // With own level 3 and entries at 3, 2 and 1, the others at 2 and 1
                            // are asked to quit and true is returned; with own level 1 nothing is
                            // asked.
                            if(level < ownlevel || force) {
                                Logger.debug("lockScreenStarted, ask pkg:" + pkg1 + " to exit");
                                askPackageQuit(activity, pkg1);
                                // Set once a request is sent; the reply does not affect the
                                // result.
                                callfinish = true;
                            }
                        }
                    }
                }
            }
        }catch (Exception ex) {
        }
        return callfinish;
    }
    /**
     * 调试用日志设置
     */
    public static void setLogLevel(boolean debug) {
        // Every level constant is at least 1, so after setLevel(0) debug and error messages both
        // pass the threshold.
        Logger.setLevel(0);
    }

    public boolean isLockScreenShowing() {
        if (context.getPackageName() != null) {
            Activity activityInstance = activities.get(context.getPackageName());
            return activityInstance != null;
        }
        return false;
    }
    public Context getContext() {
        return context;
    }
    /**
     * Finishes the registered activity if any and resets both entries, so a later start needs
     * findBlockingPackage to grant the flag again.
     */
    public boolean quitLockScreen() {
        if (context.getPackageName() != null) {
            String pkg = context.getPackageName();
            Activity activityInstance = activities.get(pkg);
            Logger.debug("pkg:" + pkg + " lockscreen quit" + ",activity:" + activityInstance);
            if (activityInstance != null) {
                activityInstance.finish();
                activities.put(pkg, null);
            }
            startFlags.put(pkg, null);
        }
        return false;
    }

}
