package com.alremex.adwarego.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.main.reward.RewardDoingActivity;
import com.alremex.adwarego.main.reward.RewardFinishedActivity;
import com.alremex.adwarego.main.reward.RewardHopeActivity;
import com.alremex.adwarego.mine.CropImageActivity;
import com.alremex.adwarego.rank.OtherInfoActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers: request parameters, JSON, device facts, permissions, number formats.
 */
public class Common {

    private static final Gson gson = new Gson();

    private static final int REQUEST_PERMISSION = 1000;

    /**
     * Builds the JSON object sent as paramData from {key, value} pairs. A null value is still sent,
     * as JSON null.
     */
    public static String CreateJsonData(String[]... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (String[] pair : pairs) {
                json.put(pair[0], pair[1] == null ? JSONObject.NULL : pair[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Parses JSON text; null when the text is not valid for the class.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            L.e("fromJson: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device id, or the Android id where the phone state cannot be read.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getUdid() {
        Context context = MyApplication.getContext();
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            L.e("getUdid: " + e.getMessage());
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * The versionCode as text.
     */
    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Camera, microphone and storage: true when all are granted, else asks for the missing ones.
     */
    public static boolean requestCameraPermission(Activity activity) {
        return requestPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestReadPhonePermission(Activity activity) {
        return requestPermissions(activity, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean requestLocationPermission(Activity activity) {
        return requestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean requestFile(Activity activity) {
        return requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean requestPermissions(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSION);
        return false;
    }

    /**
     * True when the external storage has at least the given MB free.
     */
    public static boolean isAvaiableSpace(int sizeMb) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= sizeMb * 1024L * 1024L;
    }

    /**
     * Opens an activity's detail by its state: "1" upcoming, "2" finished, else ongoing.
     */
    public static void goActivity(Context context, String activityId, String activityState) {
        int state = getIntByStr(activityState);
        if (state == 1) {
            RewardHopeActivity.start(context, activityId);
        } else if (state == 2) {
            RewardFinishedActivity.start(context, activityId, state);
        } else {
            RewardDoingActivity.start(context, activityId, state);
        }
    }

    /**
     * As goActivity, for a result to the fragment: the detail sends back "type" and "position".
     */
    public static void goActivityByFragment(Fragment fragment, String activityId, String activityState, int position) {
        int state = getIntByStr(activityState);
        if (state == 1) {
            RewardHopeActivity.startByFragment(fragment, activityId, position);
        } else if (state == 2) {
            RewardFinishedActivity.startByFragment(fragment, activityId, state, position);
        } else {
            RewardDoingActivity.startByFragment(fragment, activityId, state, position);
        }
    }

    /**
     * Opens a user's page: one's own centre, or another user's.
     */
    public static void goHead(String userId) {
        OtherInfoActivity.start(MyApplication.getContext(), userId);
    }

    /**
     * Crops the picture for the avatar; the result (request code 10083) holds the file in "crop_image".
     */
    public static void startCropImageActivity(Activity activity, String path) {
        CropImageActivity.start(activity, path, 10083);
    }

    public static void addVideoShare(String videoId) {
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addVideoShare,
                CreateJsonData(new String[]{"videoId", videoId}), null));
    }

    /**
     * Counts a view of the video; a guest sends an empty user id.
     */
    public static void addClickCount(String userId, String videoId) {
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addClickCount,
                CreateJsonData(new String[]{"userId", userId == null ? "" : userId},
                        new String[]{"videoId", videoId}), null));
    }

    /**
     * Counts as shown: below 10000 as they are, from 10000 in 万 with one decimal.
     */
    public static String formatInteger(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    /**
     * Money with two decimals.
     */
    public static String formatDouble(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * Money with at most two decimals and no trailing zeros.
     */
    public static String formatDoubleNotNull(double money) {
        return new DecimalFormat("0.##").format(money);
    }

    public static int getIntByStr(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloatByStr(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleByStr(String str, double def) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
