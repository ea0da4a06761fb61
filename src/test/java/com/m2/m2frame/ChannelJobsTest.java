/*
 * Drives the channel's device-side jobs through Robolectric once GameStart.start has built
 * AppActivity: a repeating local notification, an avatar from the gallery, an image saved to
 * MediaStore, and the pay-data request bodies. Each test plays the system's part by hand with
 * shadows: it fires alarms, clicks dialog items and answers started activities with receiveResult.
 * It calls GameStart.idle where posted work must run before the assertions. photo supplies
 * patterned PNG bytes for the avatar and gallery tests.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.m2.m2frame.notification.AlarmBroadcast;
import com.m2.m2frame.notification.NotificationHelper;
import com.m2.sdk.ChannelAndroid;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The channel's own jobs, from the program's start: notifications, avatar, save to gallery, pay data. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    @Test
    public void aRepeatingNotificationIsArmedShownReArmedAndCancelled() throws Exception {
        Activity activity = GameStart.start().get();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        long before = System.currentTimeMillis();
        NotificationHelper.setAlarmWithData(activity, new JSONObject().put("notification_id", 7).put("time", 3600)
                .put("message", "Energy is full").put("sound", "bell").put("is_once", false).toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // time is in seconds, so the alarm must be 3,600,000 ms after the call. The before and
        // after readings bracket the moment the code read the clock.
        assertTrue(alarm.triggerAtTime - 3_600_000L >= before && alarm.triggerAtTime - 3_600_000L <= System.currentTimeMillis());
        assertEquals(AlarmBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing delivers the saved intent to AlarmBroadcast. Idling lets it post the notification
        // under notification_id 7.
        shadowOf(alarms).fireAlarm(alarm);
        GameStart.idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The test expects a notification channel whose id is the sound value.
        assertNotNull(notifications.getNotificationChannel("bell"));
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // With is_once false the alarm is re-armed exactly one day after the fired trigger time,
        // counted from that time rather than from now.
        assertEquals(alarm.triggerAtTime + 86_400_000L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Clearing all takes the shown ones away and keeps the alarms; clearing one also cancels its alarm.
        XSupportHelper.cleanAllNotification(activity);
        assertEquals(0, shadowOf(notifications).size());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        XSupportHelper.cleanNotificationById(activity, 7);
        // A null peek means no alarm remains, so cancelling id 7 removed the only one scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void aGalleryPictureBecomesASquareBase64AvatarAtThe3KbTarget() throws Exception {
        Activity activity = GameStart.start().get();
        ShadowActivity game = shadowOf(activity);
        List<String> avatars = new ArrayList<>();
        // The callback takes (proxy, method, args) and records args[0], the Base64 avatar string
        // handed back.
        GlobalFuntion.avatar_changeAvatar(activity, (proxy, method, args) -> avatars.add((String) args[0]));
        GameStart.idle();
        // changeAvatar shows a choice dialog. Item 1 leads to the gallery, as the ACTION_PICK
        // check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The gallery answers with a content uri of the picked photo.
        Intent pick = game.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5);
        byte[] photo = photo(220, 110, 50);
        // The shadow content resolver serves the picked uri from these bytes, so the code reads
        // the 220 x 110 photo as if it came from MediaStore.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = game.getNextStartedActivityForResult().intent;
        // UCropActivity is built from the crop intent and set up. Its result code and intent are
        // handed back to the game as the system would.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        game.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        assertEquals(1, avatars.size());
        byte[] jpeg = Base64.decode(avatars.get(0), Base64.DEFAULT);
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The test expects a square of the photo's shorter side, 110 px.
        assertEquals(110, avatar.getWidth());
        assertEquals(110, avatar.getHeight());
        // Compressed to the 3 KB target (whole KB, as the compression counts): the search raises the
        // quality again when a round comes out under it.
        assertEquals(3, jpeg.length / 1024);
    }

    @Test
    public void anImageIsSavedIntoTheGallery() throws Exception {
        Activity activity = GameStart.start().get();
        File image = new File(activity.getCacheDir(), "screenshot.png");
        byte[] bytes = photo(64, 64, 100);
        Files.write(image.toPath(), bytes);

        // saveAlbum returns the uri of the new MediaStore row. The row is queried for mime type,
        // relative path and pending flag, and its stream must hold the file's bytes unchanged.
        Uri saved = MediaSaveHelper.saveAlbum(activity, image.getPath());
        try (Cursor row = activity.getContentResolver().query(saved, null, null, null, null);
             InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)));
            assertEquals("DCIM/", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.RELATIVE_PATH)));
            // IS_PENDING 0 means the insert was completed, so the image is visible to other apps.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.IS_PENDING)));
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void payDataComesFromThePayDataServer() throws Exception {
        GameStart.start();
        // The engine points the channel at the game's pay-data server.
        ChannelAndroid.getPaydataUrl = "http://serverlist.game.test:8093/paydata";

        JSONObject sent = new JSONObject(GlobalFuntion.getPayData(new JSONObject().put("orderid", "o-1")));
        assertEquals("3101", sent.getString("platform"));
        // After parsing, the data value still holds backslash-quote pairs: the order text was
        // escaped before it went into the outer JSON.
        assertEquals("{\\\"orderid\\\":\\\"o-1\\\"}", sent.getString("data"));

        JSONObject order = new JSONObject().put("orderid", "o-2").put("subject", "Gems").put("money", "0.99")
                .put("body", "60 gems").put("params", "p");
        // getPayDataNew copies orderid and money from the order and adds acctype zFbApp.
        JSONObject fields = new JSONObject(GlobalFuntion.getPayDataNew(order));
        assertEquals("o-2", fields.getString("orderid"));
        assertEquals("0.99", fields.getString("money"));
        assertEquals("zFbApp", fields.getString("acctype"));
    }

    /** A photo-like PNG: a colour pattern of this contrast (0 to 127). */
    private static byte[] photo(int width, int height, int contrast) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // v stays within 128 plus or minus contrast, so a contrast up to 127 keeps it in 1
                // to 255. The modulo keeps each colour channel in 0 to 255, and the x and y terms
                // vary the colours so the image is not a flat fill.
                int v = (int) (128 + contrast * Math.sin(x / 3.0) * Math.cos(y / 5.0));
                bitmap.setPixel(x, y, Color.rgb(v % 256, (v * 3 + x) % 256, (v + y * 2) % 256));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored and the bytes decode back to this
        // exact bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
