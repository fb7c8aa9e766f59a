/*
 * Shows the logged-in user's profile and lets each field be edited, sending every change to the
 * server as the whole user object. Fields are edited in three ways. Nickname, signature and
 * profession go to MineEditInfoActivity and come back through onActivityResult. Sex, birthday and
 * area use in-place dialogs whose listeners write into info directly. The head picture goes
 * through photo choice, cropping and a QiniuTools upload. Every path changes the shared info
 * object and then calls updateUserInfo; the server's reply replaces info, is saved through SPUtils
 * and is redrawn by setInfo, and getUserInfo refreshes the same state when the screen is created.
 */
package com.alremex.adwarego.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.entity.ProvinceInfo;
import com.alremex.adwarego.entity.UserInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.http.UploadFileThread;
import com.alremex.adwarego.tools.ChoosePhoto;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.ImageUtil;
import com.alremex.adwarego.tools.L;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.QiniuTools;
import com.alremex.adwarego.tools.SPUtils;
import com.alremex.adwarego.tools.T;
import com.alremex.adwarego.widget.DataPickDialog;
import com.alremex.adwarego.widget.ProvincesDialog;
import com.alremex.adwarego.widget.RoundImageView;
import com.alremex.adwarego.widget.SelectPicDialog;
import com.alremex.adwarego.widget.SelectSexDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人信息
 */

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {


    private RoundImageView img_head;
    private TextView txt_nickname;
    private TextView txt_sex;
    private TextView txt_birthday;
    private TextView txt_area;
    private TextView txt_profession;
    private TextView txt_profiles;
    /**
     * Current user, taken from LoginUtil and replaced by each server reply; while it is null,
     * setInfo draws nothing and updateUserInfo refuses to send.
     */
    private UserInfo info;
    /**
     * Picture-source chooser built in initSelectPicDialog; its buttons are handled by
     * itemsOnClick.
     */
    private SelectPicDialog dialog;
    private ChoosePhoto choosePhoto;
    /**
     * The birthday and sex dialogs are created once in initView and reused; each time one opens,
     * the builder gets a fresh starting value and listener before show.
     */
    private DataPickDialog.Builder builder;
    private DataPickDialog dataPickDialog;
    private SelectSexDialog.Builder sexBuilder;
    private SelectSexDialog sexPickDialog;
    /**
     * Request codes for MineEditInfoActivity; onActivityResult sends codes 1 to 7 to the
     * text-field branch, which reads the edited text from the "name" extra.
     */
    private final int RESULT_NICKNAME = 1;
    private final int RESULT_PROFILES = 2;
    private final int RESULT_AREA = 3;
    private final int RESULT_PROFESSION = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
        // initView must run first, because it creates choosePhoto and the dialog builders that the
        // click handlers use, and it starts the server fetch.
        initView();
        initSelectPicDialog();
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("个人信息");
        img_head = (RoundImageView) findViewById(R.id.img_head);

        txt_nickname = (TextView) findViewById(R.id.txt_nickname);
        txt_area = (TextView) findViewById(R.id.txt_area);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        txt_profession = (TextView) findViewById(R.id.txt_profession);
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_profiles = (TextView) findViewById(R.id.txt_profiles);
        // Cached login user; when present, its userId drives a server fetch whose reply overwrites
        // info and redraws the screen, and without a login nothing is fetched.
        info = LoginUtil.getUserInfo(this);
        if (info != null) {
            getUserInfo(info.userId);
        }
        // ChoosePhoto is given the absolute path of the external cache directory.
        choosePhoto = new ChoosePhoto(this, getExternalCacheDir().getAbsolutePath());
        builder = new DataPickDialog.Builder(this);
        dataPickDialog = builder.create();
        sexBuilder = new SelectSexDialog.Builder(this);
        sexPickDialog = sexBuilder.create();
    }

    /**
     * Copies info into the views; called from onResume and after each server reply.
     */
    private void setInfo() {
        if (info == null) {
            return;
        }
        // Server replies can arrive after the user has left, so drawing is skipped when the
        // activity is finishing or, on API 17 and later where isDestroyed exists, already
        // destroyed.
        if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        ImageUtil.loadImageHead(img_head, info.headPortrait);
        txt_nickname.setText(info.nickName);
        txt_area.setText(info.area);
        txt_birthday.setText(info.birthday);
        txt_profession.setText(info.profession);
        txt_profiles.setText(info.profiles);
        // Server sex codes map to labels: "0" gives 男, "1" gives 女, and any other value, null
        // included, shows 保密.
        String s = "0".equals(info.sex) ? "男" : ("1".equals(info.sex) ? "女" : "保密");
        txt_sex.setText(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            // The head row opens the picture-source dialog; the rest of that flow continues in
            // itemsOnClick and onActivityResult.
            case R.id.layout_head:
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.layout_nickname:
                // Text fields open MineEditInfoActivity with a page title and the current text in
                // "hint"; the result returns under RESULT_NICKNAME, RESULT_PROFILES or
                // RESULT_PROFESSION.
                String nickname = txt_nickname.getText().toString();
                startActivityForResult(new Intent(MineInfoActivity.this, MineEditInfoActivity.class).putExtra("title", "昵称").putExtra("hint", nickname), RESULT_NICKNAME);
                break;
            case R.id.layout_profiles:
                String profiles = txt_profiles.getText().toString();
                startActivityForResult(new Intent(MineInfoActivity.this, MineEditInfoActivity.class).putExtra("title", "签名").putExtra("hint", profiles), RESULT_PROFILES);
                break;
            case R.id.layout_sex:
                // The builder is seeded with the shown label, such as 女, while the listener
                // receives a code and maps it back the same way setInfo does.
                String sex = txt_sex.getText().toString();
                sexBuilder.setSex(sex);
                // The listener is set again on every open, so the shared dialog always writes into
                // the current info before saving.
                sexBuilder.setOnSexListener(new SelectSexDialog.OnSexListener() {
                    @Override
                    public void onSex(String sex) {
                        String s = "0".equals(sex) ? "男" : ("1".equals(sex) ? "女" : "保密");
                        txt_sex.setText(s);
                        if (info != null) {
                            info.sex = sex;
                        }
                        // Passing null keeps the current headPortrait; the whole info object is
                        // sent, not just the changed field.
                        updateUserInfo(null);
                    }
                });
                sexPickDialog.show();
                break;
            case R.id.layout_local:
                String area = txt_area.getText().toString();
                // Area uses the province picker, seeded with the text shown now, instead of the
                // free-text editor.
                getProvinces(area);
                break;
            case R.id.layout_birthday:
                String birthday = txt_birthday.getText().toString();
                // Same pattern as sex: the shown string is the dialog's starting date, and the
                // chosen value is saved at once.
                builder.setBirthday(birthday);
                builder.setOnBirthdayListener(new DataPickDialog.OnBirthdayListener() {
                    @Override
                    public void onBirthday(String birthday) {
                        txt_birthday.setText(birthday);
                        if (info != null) {
                            info.birthday = birthday;
                        }
                        updateUserInfo(null);
                    }
                });
                dataPickDialog.show();
                break;
            case R.id.layout_profession:
                String profession = txt_profession.getText().toString();
                startActivityForResult(new Intent(MineInfoActivity.this, MineEditInfoActivity.class).putExtra("title", "职业").putExtra("hint", profession), RESULT_PROFESSION);
                break;
        }
    }

    /**
     * Loads and parses the province list on the pool thread, then builds the picker on the UI
     * thread, where dialogs must be shown. A pick is stored as "province-city", so Zhejiang and
     * Hangzhou become "Zhejiang-Hangzhou", and it is saved right away.
     */
    public void getProvinces(final String city) {

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String mainJson = Common.getJson(getApplicationContext(), "allprovinces.json");
                final ProvinceInfo.MainProvincesJson mainProvincesJson = Common.fromJson(mainJson, ProvinceInfo.MainProvincesJson.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ProvincesDialog.Builder(MineInfoActivity.this, mainProvincesJson.provincesList)
                                .setCity(city)
                                .setOnProListener(new ProvincesDialog.OnProListener() {
                                    @Override
                                    public void onPro(String province, String city) {
                                        if (info != null) {
                                            info.area = province + "-" + city;
                                        }
                                        updateUserInfo(null);
                                        txt_area.setText(province + "-" + city);
                                    }
                                }).create().show();
                    }
                });

            }
        });


    }

    /**
     * Fetches the user by id; an empty or null id sends nothing.
     */
    public void getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }


        // The request body is a JSON object whose only member is userId.
        String params = Common.CreateJsonData(new String[][]{{"userId", userId}});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getUserInfo, params, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a reply with a "user" member is used: it is stored through SPUtils
                    // under UserInfo.SP_KEY, parsed into info and drawn. A reply without it, or
                    // malformed JSON, leaves the screen as it was.
                    if (jsonObject.has("user")) {
                        JSONObject userObj = jsonObject.getJSONObject("user");
                        SPUtils.put(MineInfoActivity.this, UserInfo.SP_KEY, userObj.toString());
                        info = Common.fromJson(userObj.toString(), UserInfo.class);
                        setInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String result) {
                // The failure text from the server is shown unchanged.
                T.showShort(getApplicationContext(), result);
            }
        }));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the login user each time the screen returns and draws it right away; a later
        // server reply redraws it.
        info = LoginUtil.getUserInfo(this);
        setInfo();
    }

    /**
     * Saves info to the server. Callers change info fields first, so a refused or failed save
     * still leaves those local edits until onResume re-reads the login user.
     */
    public void updateUserInfo(String headPortrait) {
        if (info == null) {
            T.showShort(getApplicationContext(), "未登录");
            return;
        }
        // A non-empty headPortrait, as passed by uploadHead, replaces the picture URL; null or
        // empty keeps the old one.
        if (!TextUtils.isEmpty(headPortrait)) {
            info.headPortrait = headPortrait;
        }
        String params = Common.toJson(info);
        // No file parts are sent; the picture travels as a URL inside the JSON.
        Map<String, File> files = null;
        ThreadPoolUtils.execute(new UploadFileThread(HttpConstant.updateUserInfo, params, files, new OnHttpLinstener() {
            @Override
            public void onSuccess(int code, String result) {
                // The success toast comes before parsing, so a malformed reply shows 修改成功 followed
                // by 修改失败.
                T.showShort(getApplicationContext(), "修改成功");

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // As in getUserInfo, the returned user replaces info, is saved through SPUtils
                    // and is redrawn.
                    if (jsonObject.has("user")) {
                        JSONObject userObj = jsonObject.getJSONObject("user");
                        SPUtils.put(MineInfoActivity.this, UserInfo.SP_KEY, userObj.toString());
                        info = Common.fromJson(userObj.toString(), UserInfo.class);
                        setInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(getApplicationContext(), "修改失败");
                }
            }

            @Override
            public void onFail(int code, String result) {
                T.showShort(getApplicationContext(), result);
            }
        }));
    }

    private void initSelectPicDialog() {
        // Touching outside the picker or pressing back both cancel it.
        dialog = new SelectPicDialog.Builder(this, itemsOnClick).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

    }

    /**
     * Closes the picker, then requires camera permission before either action; when
     * Common.requestCameraPermission returns false, nothing is started. Each photo is named with
     * the current millisecond time as a decimal string.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!Common.requestCameraPermission(MineInfoActivity.this)) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    choosePhoto.doTakePhoto(System.currentTimeMillis() + "");

                    break;
                case R.id.btn_pick_photo:
                    choosePhoto.doChoosePhoto(System.currentTimeMillis() + "");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three routes by request code: 1 to 7 for edited text, 10083 for a cropped picture, and
        // any other code is handed to ChoosePhoto.
        if (requestCode >= RESULT_NICKNAME && requestCode <= 7) {
            // A cancelled edit or a missing Intent changes nothing.
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            String result = data.getStringExtra("name");

            if (info == null) {
                return;
            }
            switch (requestCode) {
                case RESULT_NICKNAME:
                    // Limits in characters: nickname 1 to 10, signature 20, area 20, profession
                    // 30. For example, an 11-character nickname is rejected with a toast and
                    // nothing is saved.
                    if (result.length() > 10) {
                        T.showCenter("昵称字数不能多于10位");
                        return;
                    }
                    if (TextUtils.isEmpty(result)) {
                        T.showCenter("昵称不能为空");
                        return;
                    } else {
                        info.nickName = result;
                    }
                    break;
                case RESULT_PROFILES:
                    if (result.length() > 20) {
                        T.showCenter("个性签名字数不能多于20位");
                        return;
                    }
                    info.profiles = result;
                    break;
                case RESULT_AREA:
                    if (result.length() > 20) {
                        T.showCenter("地区描述字数不能多于20位");
                        return;
                    }
                    info.area = result;
                    break;
                case RESULT_PROFESSION:
                    if (result.length() > 30) {
                        T.showCenter("职业描述字数不能多于30位");
                        return;
                    }
                    info.profession = result;
                    break;
            }

            // Reached only when the new text passed its limit; the whole info object is saved.
            updateUserInfo(null);
        } else if (requestCode == 10083) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The cropped file's path arrives in "crop_image", and the bitmap is shown at once as
            // a preview while the file uploads.
            String path = data.getStringExtra("crop_image");
            Bitmap bm = BitmapFactory.decodeFile(path);
            L.d("Register", "bm=" + bm);
            // A file that fails to decode clears the picture, but the upload is still attempted.
            if (bm == null) {
                img_head.setImageBitmap(null);
            } else {
                img_head.setImageBitmap(bm);
            }
            uploadHead(path);
        } else {
            // Any other code comes from the camera or gallery; ChoosePhoto turns it into a map,
            // which is null when there is no usable photo, and its "filePath" is passed on to
            // cropping.
            HashMap<String, Object> map = choosePhoto.setCallback().getResult(requestCode, resultCode, data);
            if (map == null) {
                return;
            }
            String path = (String) map.get("filePath");
            Common.startCropImageActivity(MineInfoActivity.this, path);
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Uploads the file under a fresh millisecond-based name ending in .png; on completion, the
     * returned URL becomes headPortrait through updateUserInfo. Progress and errors show nothing,
     * so a failed upload leaves the server picture unchanged.
     */
    public void uploadHead(String path) {
        String name = System.currentTimeMillis() + ".png";
        QiniuTools.upLoad("1", path, name, new QiniuTools.OnQiniuUploadListener() {
            @Override
            public void progress(double percent) {
            }

            @Override
            public void complete(String url) {
                updateUserInfo(url);

            }

            @Override
            public void error(String error) {
            }
        });
    }

    @Override
    public void onDestroy() {

        // Glide requests for this activity are paused only when it is not finishing and this is
        // the main thread; on API 17 and later, a destroyed activity is also skipped, since
        // isDestroyed exists only there.
        if (!isFinishing() && Util.isOnMainThread()) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!isDestroyed()) {
                    Glide.with(this).pauseRequests();
                }
            } else {
                Glide.with(this).pauseRequests();
            }
        }
        super.onDestroy();
    }
}
