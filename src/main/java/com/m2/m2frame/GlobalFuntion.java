/*
 * Shared helpers for the channel code. Two blocking form-POST calls fetch order data from
 * ChannelAndroid.getPaydataUrl. Reflection bridges call static methods of MainAdUtils and of the
 * avatar module by class name, so the build still works when those classes are absent. Both POST
 * helpers start with "{}", replace it with the response body on HTTP 200, and narrow it to the
 * body's "reslut" field when "ret" is 0. A request exception shows a toast through showTip. The
 * reflection helpers print a message when a class is missing and print the stack trace for any
 * other error.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFuntion {
    private static void showTip(final String tips) {
        AppActivity activity = AppActivity.getActivity();
        // A Toast must be shown on the UI thread, so the text is posted through runOnUiThread; the
        // POST helpers call this from their catch blocks.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //向服务器请求数据
    public static String getPayData(final JSONObject jsonObject) {
        //通过POST请求
        HttpPost Request = new HttpPost(ChannelAndroid.getPaydataUrl);
        // Returned as is when the status is not 200 or the request throws before the body is read.
        String result = "{}";
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
        String toString = jsonObject.toString();
        // A backslash is put before every double quote of the serialized JSON, so {"a":1} is sent
        // in the data field as {\"a\":1}.
        toString = toString.replace("\"", "\\\"");
        params.add(new BasicNameValuePair("data", toString));
        //NameValuePair实现请求参数的封装
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The form is URL-encoded as UTF-8, and execute blocks until the server replies.
            Request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(Request);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // When ret is 0, result becomes the string under "reslut". Any other ret keeps
                    // the whole raw body. A body that is not JSON, or that lacks either key, is
                    // logged and also returned raw.
                    if (jsonObj.getInt("ret") == 0) {
                        result = jsonObj.getString("reslut");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(result);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            // Any exception from encoding, sending or reading the reply lands here and shows the
            // weak-network toast.
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        } finally {
            // Done in finally so each call's own client releases its connections, whether the
            // request worked or not.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Sends the order as separate form fields instead of one escaped JSON string; acctype and appv
     * are fixed values.
     */
    public static String getPayDataNew(final JSONObject jsonObject) {
        //通过POST请求
        HttpPost Request = new HttpPost(ChannelAndroid.getPaydataUrl);
        String result = "{}";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        //NameValuePair实现请求参数的封装
        try {
            params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
            params.add(new BasicNameValuePair("acctype", "zFbApp"));
            params.add(new BasicNameValuePair("appv", "taptap"));
            params.add(new BasicNameValuePair("orderid", jsonObject.getString("orderid")));
            params.add(new BasicNameValuePair("subject", jsonObject.getString("subject")));
            params.add(new BasicNameValuePair("money", jsonObject.getString("money")));
            params.add(new BasicNameValuePair("body", jsonObject.getString("body")));
            params.add(new BasicNameValuePair("params", jsonObject.getString("params")));
        } catch (JSONException e) {
            // If one of the five keys is missing, getString throws and the fields after it are
            // skipped. The request is still sent with the fields already added.
            e.printStackTrace();
        }
        HttpClient httpClient = new DefaultHttpClient();
        try {
            Request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(Request);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());

                try {
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj.getInt("ret") == 0) {
                        result = jsonObj.getString("reslut");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(result);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * 根据platId进行相应mod的反射调用
     */
    static void showVideo(String platid) {
        // MainAdUtils is looked up by name at run time, so a build without it only prints a
        // message; platid is passed to its static showVideo.
        try {
            // platid为广告平台标识
            Class.forName("com.m2.m2frame.MainAdUtils").getMethod("showVideo", String.class).invoke(null, platid);
        } catch (ClassNotFoundException e) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void mainAdReflectCall(String call) {
        try {
            // call must name a public static method of MainAdUtils with no arguments, such as
            // "onPause"; any other name makes getMethod throw, and the trace is printed.
            Class.forName("com.m2.m2frame.MainAdUtils").getMethod(call).invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String AVATAR_CLASS = "com.m2.m2mod.avatar.AvatarMod";
    public static void avatar_changeAvatar(Activity activity, InvocationHandler handler) {
        try {
            // Builds a dynamic proxy that implements PhotoCallBack, so callers can take callbacks
            // without compiling against the avatar module; every method call on the proxy goes to
            // handler.
            Object obj = Proxy.newProxyInstance(Class.forName("com.m2.m2mod.avatar.PhotoCallBack").getClassLoader(), new Class[]{Class.forName("com.m2.m2mod.avatar.PhotoCallBack")}, handler);
            Class.forName(AVATAR_CLASS).getMethod("changeAvatar", Activity.class, Class.forName("com.m2.m2mod.avatar.PhotoCallBack")).invoke(null, activity, obj);
        } catch (ClassNotFoundException e) {
            System.out.println("avatar class not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void avatar_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            // invoke boxes requestCode and resultCode to Integer, and reflection unboxes them to
            // match the int.class parameters.
            Class.forName(AVATAR_CLASS).getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class).invoke(null, activity, requestCode, resultCode, data);
        } catch (ClassNotFoundException e) {
            System.out.println(AVATAR_CLASS + " not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
