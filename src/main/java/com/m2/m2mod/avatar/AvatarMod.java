package com.m2.m2mod.avatar;

import android.app.Activity;
import android.content.Intent;

/**
 * The avatar module's entry points, looked up by name from GlobalFuntion.
 */
public class AvatarMod {

    public static void changeAvatar(Activity activity, PhotoCallBack callBack) {
        ChangeAvatarUtil.getInstance().changeAvatar(activity, callBack);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChangeAvatarUtil.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
