/*
 * Static helpers for local notifications and a few UI tasks. buildNotification assembles a
 * notification from a channel, icon, tap intent, text, an optional raw sound and an optional large
 * icon. showNotification posts it under an id, and the clean methods cancel one id or all
 * notifications. Other helpers read the system locale, build a dialog builder with the AppCompat
 * theme and make a content Uri through a FileProvider.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.m2.m2frame.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 本地推送通知帮助类
 */
public class XSupportHelper {
    private static final String TAG = "XSupportHelper";

    public static Locale getSystemLanguage() {
        // Uses the system resources, so the result is the device locale rather than a locale set
        // on the app's own resources; index 0 is the most preferred one.
        Resources resources = Resources.getSystem();
        Configuration configuration = resources.getConfiguration();
        LocaleListCompat locales = ConfigurationCompat.getLocales(configuration);
        Locale locale = locales.get(0);
        return locale;
    }

    /**
     * 构建一个通知对象
     *
     * @param context      上下文
     * @param channelId    通道ID
     * @param icon         小图标
     * @param pendingIntent   点击通知时的意图
     * @param content      内容
     * @param soundName    raw资源中的声音名
     * @param bigIconUrl   大图标的路径
     * @return 构建好的通知
     */
    public static Notification buildNotification(Context context, String channelId, int icon,
                                                 PendingIntent pendingIntent, String content, String soundName, String bigIconUrl) {
        //创建通知样式
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon) //小图标
                .setContentTitle(getApplicationName(context)) //标题
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content)) //富文本内容(利用这个就可以达到自动换行的效果)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent) //使用pendingIntent意图
                .setAutoCancel(true); //点击之后会销毁
        // soundName names a raw resource; getIdentifier returns 0 when none exists, and in that
        // case no sound is set on the builder.
        if(!soundName.equals("")){
            Log.i(TAG, "packageName:" + context.getPackageName());
            int resourceId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if(resourceId > 0){
                Log.i(TAG, "find sound:" + resourceId);
                // The android.resource scheme addresses the raw resource by package name and
                // numeric id.
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
            }
        }
        if(!bigIconUrl.equals("")){
            InputStream inputStream = null;
            // A path starting with "/" is read from the file system; anything else is opened from
            // assets, so "assets/icons/big.png" becomes "icons/big.png".
            if(bigIconUrl.startsWith("/")) {
                try {
                    inputStream = new FileInputStream(bigIconUrl);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                if(bigIconUrl.startsWith("assets/")){
                    bigIconUrl = bigIconUrl.substring("assets/".length());
                }
                AssetManager assetManager = context.getAssets();
                try {
                    inputStream = assetManager.open(bigIconUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            BitmapFactory.Options options=new BitmapFactory.Options();
            // If opening failed, the stream is null and decodeStream returns null, so setLargeIcon
            // gets null and no large icon is shown.
            Bitmap bm = BitmapFactory.decodeStream(inputStream,null,options);
            // The stream is closed after decoding, including when decoding produced no bitmap.
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            builder.setLargeIcon(bm);
        }
        return builder.build();
    }

    /**
     * 显示一个通知
     * @param context   上下文
     * @param notification  显示的通知
     * @param id        通知的编号
     */
    public static void showNotification(Context context, Notification notification, int id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posting again with the same id replaces the notification already shown under that id.
        notificationManager.notify(id, notification);
    }

    public static void cleanNotificationById(Context context, int id){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(id);
        // Besides removing a shown notification, the same id is also passed to
        // NotificationHelper.cancelAlarm.
        NotificationHelper.cancelAlarm(context, id);
    }

    public static void cleanAllNotification(Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes every notification this app is showing; unlike cleanNotificationById, it makes
        // no cancelAlarm call.
        notificationManager.cancelAll();
    }

    public static boolean areNotificationsEnabled(Context context){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return notificationManager.areNotificationsEnabled();
    }

    /**
     * Returns "" if reading the label throws, which leaves the notification title empty.
     */
    private static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static AlertDialog.Builder getTipsBuilder(Context context){
        ContextThemeWrapper contextThemeWrapper = null;
        // Wrapping the context in the AppCompat theme gives the dialog that styling, whatever
        // theme the given context has.
        contextThemeWrapper = new ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat);
        return new AlertDialog.Builder(contextThemeWrapper);
    }

    public static Uri getFileUri(Activity activity, File file) {
        // The authority must match a FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException if the file lies outside that provider's configured
        // paths.
        return FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".changeavatar.fileProvider", file);
    }
}
