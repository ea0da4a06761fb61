/*
 * Lets a user pick a new avatar, either by taking a photo or by choosing one from the gallery, and
 * hands it back as a Base64 JPEG string. changeAvatar stores the callback and opens a
 * camera/gallery sheet, asking for storage permission first where it is needed. The host activity
 * must forward its onActivityResult here, which routes each result by request code: a photo or
 * picked image goes to a square crop, and the cropped file is compressed toward 3 KB and passed to
 * the callback. State lives in the single shared instance, so callBack, photoUri, file and path
 * carry over between these steps.
 */
package com.m2.m2mod.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import rx.functions.Action1;

public class ChangeAvatarUtil {
    /**
     * Target file of the camera on Android below Q; onActivityResult checks that it exists before
     * cropping.
     */
    private File file;
    /**
     * 以下为用来处理权限部分的变量
     */
    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";


    /// 成为单例模式
    private ChangeAvatarUtil(){

    }

    private static ChangeAvatarUtil mChangeAvatarUtil;

    /**
     * Created lazily on first call; every caller shares this instance and so its callback and
     * paths.
     */
    public static ChangeAvatarUtil getInstance(){
        if (null == mChangeAvatarUtil){
            mChangeAvatarUtil = new ChangeAvatarUtil();
        }
        return mChangeAvatarUtil;
    }

    /**
     * Receives the Base64 result; it is replaced by each changeAvatar call.
     */
    public PhotoCallBack callBack;//拍照接口的回调

    /**
     * Absolute path of the crop output, set by startPhotoZoom and decoded once the crop returns.
     */
    public String path = "";//照片
    /**
     * Where the camera writes the photo: a MediaStore row on Q and later, a FileProvider URI
     * before that.
     */
    public Uri photoUri;

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int TAKE_PICTURE = 2020040200;/// 照相
    private static final int RESULT_LOAD_IMAGE = 2020040201;/// 选择图片
    private static final int CUT_PHOTO_REQUEST_CODE = 2020040202;/// 裁剪照片返回

    /**
     * Runs the sheet on the UI thread, so this can be called from any thread.
     */
    public void changeAvatar(final Activity activity, PhotoCallBack photoCallBack){/// 更换头像
        ///1. 存储callBack实例
        callBack = photoCallBack;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ///2. 分情况处理
                comfireImgSelection(activity);///选择拍照还是打开相册
            }
        });
    }

    /**
     * @param activity
     */
    public void comfireImgSelection(final Activity activity){
        // Shows an action sheet with camera at position 0 and gallery at position 1; any other
        // position does nothing.
        new AlertView(null, null,
                activity.getResources().getString(R.string.ldt_cancel), null,
                new String[]{activity.getResources().getString(R.string.ldt_useCamera),
                        activity.getResources().getString(R.string.ldt_selectImage)},
                activity, AlertView.Style.ActionSheet,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 1) {
                            pickImage(activity);///选择图片
                        } else if (position == 0) {
                            /// 把请求写入存储的权限独立出来
                            if (Build.VERSION.SDK_INT < 29 && !checkPermission(activity, WRITE_EXTERNAL_STORAGE)) {
                                startRequestPhotoPermision(activity);///申请写存储的权限
                            } else {
                                photo(activity);///拍照
                            }
                        }
                    }
                }).show();
    }

    /**
     * Asks for read access and opens the gallery if granted. On refusal it shows a toast when
     * Android would still show the prompt again, or otherwise a dialog that points to the app's
     * settings.
     */
    private void startRequestrReadPermision(final Activity activity) {
        RxPermissions.getInstance(activity).request(READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) { /// granted 是用户是否同意
                if (granted) {
                    /**
                     * 相册权限 - 成功的回调，打开相册
                     **/
                    pickImage(activity);

                } else {
                    if (activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                        //02.点击了拒绝权限弹框，但没有勾选“XXX已禁止询问”,第二次申请的时候，会有勾选禁止询问按钮（再次提醒用户同意该权限）
                        showToastShort(activity,activity.getResources().getString(R.string.ldt_permissionWarn));
                    } else {
                        //03.点击了拒绝权限弹框，并勾选上了“不再提示”选项。再次启动App的时候，不弹框申请权限
                        checkShowWarnDialog(activity, getPermissionTips(activity,
                                activity.getResources().getString(R.string.ldt_storage_permission))
                        );
                    }
                }
            }
        });
    }

    /**
     * Opens a picker on external images; the result comes back through onActivityResult under
     * RESULT_LOAD_IMAGE, and a failure to start is only logged.
     */
    private void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            activity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请写入存储的权限，成功后拍照
     */
    private void startRequestPhotoPermision(final Activity activity) {
        // Asks for write access and takes the photo if granted; on refusal, a permanent denial
        // leads to the settings dialog and any other denial only to a toast.
        RxPermissions.getInstance(activity).request(WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) { /// granted 是用户是否同意
                if (granted) {
                    /**
                     * 权限 - 成功的回调，拍照
                     **/
                    photo(activity);///拍照

                } else {
                    if (isPermissionDoNotAsk(activity,WRITE_EXTERNAL_STORAGE)) {
                        //03.点击了拒绝权限弹框，并勾选上了“不再提示”选项。再次启动App的时候，不弹框申请权限
                        checkShowWarnDialog(activity,getPermissionTips(activity,
                                activity.getResources().getString(R.string.ldt_storage_permission))
                        );
                    } else {
                        //02.点击了拒绝权限弹框，但没有勾选“XXX已禁止询问”,第二次申请的时候，会有勾选禁止询问按钮（再次提醒用户同意该权限）
                        showToastShort(activity,activity.getResources().getString(R.string.ldt_permissionWarn));
                    }
                }
            }
        });
    }



    /**
     * shouldShowRequestPermissionRationale:
     * <p>
     * 01.打开app首次安装（提示权限申请弹框），没有拒绝全选择允许时 返回值 False（你要相信它是小坏蛋）
     * 02.首次安装，第一次申请点击拒绝，返回值 True
     * 03.点击了拒绝权限弹框，并勾选上了“XXX已禁止询问”，返回值 False（不再提示权限）
     */
    private boolean isPermissionDoNotAsk(Activity activity,String permissionName) {
        // True only when the permission is missing and Android will not show its prompt again,
        // which after a refusal means the user chose not to be asked.
        return !checkPermission(activity,permissionName) && !activity.shouldShowRequestPermissionRationale(permissionName);
    }

    /**
     * @return 权限tips
     */
    private String getPermissionTips(Activity activity,String... permissionName) {
        // Appends each name on its own line after a bullet, e.g. one name gives the tip text, a
        // newline, then "·" and the name.
        StringBuilder stringBuilder = new StringBuilder(activity.getResources().getString(R.string.ldt_open_permissions_tip));
        for (String name : permissionName) {
            stringBuilder.append("\n·").append(name);
        }
        return stringBuilder.toString();
    }

    private void showToastShort(Context context,String msg){
        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an intent to this app's details page in system settings and offers it in a warning
     * dialog; cancelling only repeats the warning toast.
     */
    private void checkShowWarnDialog(final Activity activity,String message) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); ////根据包名打开对应的设置界面
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        AlertDialog.Builder builder=   new AlertDialog.Builder( activity, 5).setMessage(message)
                .setNegativeButton(activity.getResources().getString(R.string.ldt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToastShort(activity,activity.getResources().getString(R.string.ldt_permissionWarn));
                    }
                });
        // The confirm button is added only when some activity can handle the settings intent, so
        // without one the dialog offers cancel alone.
        if (intent.resolveActivity(activity.getPackageManager()) != null){
            builder.setPositiveButton(activity.getResources().getString(R.string.ldt_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(intent);
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must leave through one of the buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns whether the permission is granted and logs the raw check result in both cases.
     */
    private boolean checkPermission(Activity activity,String mPermission){
        if (ContextCompat.checkSelfPermission(activity, mPermission) == PackageManager.PERMISSION_GRANTED) {
            Log.e("checkPermission", "PERMISSION_GRANTED"+ContextCompat.checkSelfPermission(activity, mPermission));
            return true;
        }else {
            Log.e("checkPermission", "PERMISSION_DENIED"+ContextCompat.checkSelfPermission(activity, mPermission));
            return false;
        }
    }

    //拍照
    public void photo(Activity activity){
        try {
            /// 打开照相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // From Android Q an empty MediaStore row is inserted and its URI given to the camera,
            // so no storage permission or file path is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoUri = createImageUri(activity);
            }else{
                String SDState = Environment.getExternalStorageState();
                // Before Q the photo goes to a tempImage folder on external storage, named by the
                // current time in ms, e.g. 1700000000000.JPEG; without mounted storage no file is
                // made.
                final String TEMP_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";

                file = null;
                //如果有SD卡
                if(Environment.MEDIA_MOUNTED.equals(SDState)){
                    File fileFile = new File(TEMP_DIR_PATH);
                    if(!fileFile.exists()){
                        fileFile.mkdirs();
                    }
                    long currentTime = System.currentTimeMillis();
                    file = new File(TEMP_DIR_PATH +currentTime+".JPEG");
                }
                if(file != null) {
                    // The authority must match a FileProvider declared for package name plus this
                    // suffix, or getUriForFile throws and the catch below only logs it.
                    photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() +
                            ".changeavatar.fileProvider", file);
                }
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write the photo to the URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            activity.startActivityForResult(intent, TAKE_PICTURE);///开启活动，传参
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts into external images when storage is mounted and into internal images otherwise; the
     * empty ContentValues leaves the naming to MediaStore.
     */
    private Uri createImageUri(Activity activity) {
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){///检查状态
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }else{
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; codes not listed here are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:/// 拍照的操作
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (resultCode == Activity.RESULT_OK && photoUri != null) {
                        startPhotoZoom(activity, photoUri);
                    }
                }else{
                    // Before Q, success also requires the camera to have actually written the
                    // file.
                    if(resultCode == Activity.RESULT_OK && file != null && file.exists()) {
                        startPhotoZoom(activity, photoUri);
                    }
                }
                break;
            /// 选择图片后操作
            case RESULT_LOAD_IMAGE:
                // The gallery branch does not check resultCode; a cancelled pick only moves on
                // when data carries a URI.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        startPhotoZoom(activity, selectedImage);
                    } else {
                        Log.e(TAG, "uri is null");
                    }
                }
                break;
            /// 裁剪后操作
            case CUT_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // path was set by startPhotoZoom to the crop output in the cache
                        // directory.
                        if (path != null && path.length() != 0) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            // Base64.DEFAULT breaks lines every 76 characters, so newlines are
                            // removed to give a single-line string. If the file cannot be decoded,
                            // compressBitmap returns an empty string, and that is what the
                            // callback receives.
                            String base64String = compressBitmap(bitmap).replace("\n", "");

                            Log.d(TAG, "base64String: " + base64String);
                            if (callBack != null) {
                                callBack.doSuccess(base64String);
                            }
                        }
                    }
                }
                break;
        }
    }
    private String TAG = "ChangeAvatarUtil";

    /**
     * Shrinks the image toward 3 KB (maxSize, in whole KB by integer division). It first
     * binary-searches JPEG quality for six rounds, then, if the result is still too big, scales
     * the bitmap down. Returns Base64 text, or an empty string on any exception.
     */
    public String compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int qualI = 100;
        int qualF = 0;
        int qual = 100;
        int maxSize = 3;
        try {
            for (int i = 0; i < 6; i++){
                // Midpoint of the range between qualF and qualI: the first try is (100+0)/2 = 50,
                // then 25 if that was too big or 75 if it fit, and so on.
                qual = (int)((qualI + qualF) / 2.f);
                output.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, qual, output);
                // If quality 50 already fits under 3 KB, it is returned at once and no higher
                // quality is tried.
                if (i == 0) {
                    Log.d(TAG, "before compress image length is " + output.toByteArray().length/1024);
                    if (output.toByteArray().length/1024 < maxSize) {
                        output.flush();
                        output.close();
                        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
                    }
                }
                if (output.toByteArray().length/1024 < maxSize) {
                    qualF = qual;
                    continue;
                }

                // Reached only at 3 KB or more, so this holds only when the size is exactly 3 KB
                // (3072 to 4095 bytes), which is accepted as is.
                if(output.toByteArray().length/1024 <= maxSize) {
                    break;
                }
                qualI = qual;
            }
            Log.d(TAG, "After first compressing size loop, image size = " + output.toByteArray().length/1024);//KB
            // output holds the last quality tried, not the best one that fit; it is returned only
            // if that last try is under 3 KB.
            if (output.toByteArray().length/1024 < maxSize) {
                output.flush();
                output.close();
                return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            }

            // Ratio of the current size to the target, e.g. 12,288 bytes / 3072 = 4.
            float per = output.toByteArray().length / (maxSize * 1024.F);
            int w = (int)(bmp.getWidth() * Math.sqrt(per));
            int h = (int)(bmp.getHeight() * Math.sqrt(per));
            int lastSize = 0;

            // Stops once the size is at most 3 KB, or when a pass leaves the byte count unchanged,
            // which prevents looping forever on an image that no longer shrinks.
            while (true) {
                if (output.toByteArray().length/1024 <= maxSize || lastSize == output.toByteArray().length){
                    break;
                }
                lastSize = output.toByteArray().length;

                per = output.toByteArray().length / (maxSize * 1024.F);
                // Dividing each side by the square root of the ratio cuts the pixel count by the
                // ratio, e.g. a ratio of 4 halves the width and height. Each pass re-encodes at
                // the last quality from the search.
                w = (int)(bmp.getWidth() / Math.sqrt(per));
                h = (int)(bmp.getHeight() / Math.sqrt(per));

                bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
                output.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, qual, output);
            }

            Log.d(TAG, "After compressing size loop, image size = " + output.toByteArray().length/1024);//KB
            Log.d(TAG, "size.width = " + w + " size.height = " + h);
            ByteArrayInputStream isBm = new ByteArrayInputStream(output.toByteArray());
            output.flush();
            output.close();

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
            // here.
            return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Crops into a single fixed cache file that each run overwrites; the result arrives in
     * onActivityResult under CUT_PHOTO_REQUEST_CODE.
     */
    private void startPhotoZoom(Activity activity, Uri uri) {
        try {
            File correctPhotoFile = new File(activity.getCacheDir(), "m2_crop_avatar.JPEG");
            path = correctPhotoFile.getAbsolutePath();
            Uri correctPhotoUri = Uri.fromFile(correctPhotoFile);

            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            UCrop.of(uri, correctPhotoUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(110, 110)
                    .withOptions(options)
                    .start(activity, CUT_PHOTO_REQUEST_CODE);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: it reads and changes no state.
     */
    public void onResume() {

    }
}
