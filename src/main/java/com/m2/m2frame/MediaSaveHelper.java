/*
 * Copies an image file into the device's shared DCIM album and returns a Uri for the saved copy,
 * or null on failure. Below Android Q it needs the write-storage permission, copies the file
 * straight into the public DCIM folder and asks the media scanner to index it. From Q on it
 * inserts a pending MediaStore row, streams the bytes into it, then clears the pending flag. When
 * the permission is missing the method asks for it (or opens the app's settings page) and returns
 * null at once, so the caller has to call again after the user grants it.
 */
package com.m2.m2frame;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaSaveHelper {
    private static final String TAG = "MediaSaveHelper";
    private static final int REQUEST_PERMISSION = 212;

    /**
     * @param path 保存的路径
     * @return 保存成功返回uri，否则返回null.
     */
    public static Uri saveAlbum(Activity activity, String path) {
        Uri insert = null;
        // The suffix is the text after the last dot, so "/x/photo.png" gives "png" and a name such
        // as "1234567.png"; a path with no dot makes lastIndexOf return -1 and the whole path
        // becomes the suffix.
        String suffix = path.substring(path.lastIndexOf(".") + 1);
        String filename = System.currentTimeMillis() + "." + suffix;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if(!isGranted(activity)){
                Log.e(TAG, "save to album need storage permission");
                requestPermission(activity);
                // The permission result is not awaited, so nothing is copied on this call.
                return null;
            }
            File dirDest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File fileTarget = new File(dirDest, filename);
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(path);
                out = new FileOutputStream(fileTarget);
                // Bytes are copied in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy removes the partial file so nothing incomplete reaches the album.
                fileTarget.delete();
                return null;
            } finally {
                // Both streams are closed whether or not the copy failed, and close errors are
                // ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (fileTarget.exists()) {
                insert = Uri.parse("file://" + fileTarget.getAbsolutePath());
                // 最后通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(insert);
                activity.sendBroadcast(intent);
            }
        } else {
            String state = Environment.getExternalStorageState();
            Uri external;
            // The external images collection is used when shared storage is mounted, the internal
            // one otherwise.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            // The MIME type is derived from the suffix, for example "png" maps to "image/png"; an
            // unknown extension yields null.
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            // A pending row is hidden from other apps until IS_PENDING is reset to 0 after the
            // bytes are written.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            insert = activity.getContentResolver().insert(external, values);
            if (insert == null) {
                return null;
            }

            try (InputStream in = new FileInputStream(path); OutputStream out = activity.getContentResolver().openOutputStream(insert)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                activity.getContentResolver().update(insert, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // On a write failure the half-written row is deleted so no broken entry stays in
                // the album.
                activity.getContentResolver().delete(insert, null, null);
                return null;
            }
        }
        return insert;
    }

    private static boolean isGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(Activity activity) {
        // When the permission was asked for before and the rationale flag is false, the user is
        // sent to this app's settings page instead of the system dialog.
        SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean asked = prefs.getBoolean("storage_permission_asked", false);
        // The flag is stored before asking, so a later call whose rationale check is false goes to
        // the settings page instead.
        if (!asked || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            prefs.edit().putBoolean("storage_permission_asked", true).apply();
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Request code 212 reaches the activity's onRequestPermissionsResult.
            activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSION);
        } else {
            //引导用户到设置中去进行设置
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

}
