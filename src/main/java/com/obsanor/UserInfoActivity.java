/*
 * Shows the signed-in user's profile screen and drives the avatar change flow. A camera shot or a
 * gallery pick is sent to the system crop action for a square 340-pixel image, which comes back in
 * the result extras. The cropped bitmap is shown in riv_head, written to external storage and
 * uploaded by UpdateTask, which then logs in again to store the new head URL in mSp. Other rows
 * open the password, feedback and about screens, sign the user out, or fetch a detail page URL
 * with UserInfoTask and pass it to UserInfoSureActivity. The request codes tie each
 * startActivityForResult call to its branch in onActivityResult.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsanor.apis.ServerApi;
import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.User;
import com.obsanor.myviews.RoundImageView;
import com.obsanor.utils.SpHelper;
import com.obsanor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "temp2345.png";
    /**
     * Request codes that match each startActivityForResult call with its branch in
     * onActivityResult. Each value must stay distinct from the others.
     */
    private static final int IMAGE_REQUEST_CODE = 10001;
    private static final int IMAGE_REQUEST_KITKAT_CODE = 10011;
    private static final int CAMERA_REQUEST_CODE = 10002;
    private static final int RESULT_REQUEST_CODE = 10003;;

    /**
     * Assigned each time showModifyHeadWindow runs, and dismissed from onClick when one of its
     * buttons is pressed.
     */
    PopupWindow pop;
    /**
     * Anchor view used to show the popup at the bottom of the screen.
     */
    private View root;
    private TextView tv_hatuse, tv_hatend;

    private RoundImageView riv_head;

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);

        riv_head = (RoundImageView) findViewById(R.id.riv_head);
        root = findViewById(R.id.root);

        setBack();
        setTitle("个人资料");
        setTitleBackColor(getResources().getColor(R.color.blue));
        initListener();
        // The head image is loaded only when a URL has been saved, for example by UpdateTask or
        // RegisterActivity. Otherwise the layout's default image stays.
        String uri = mSp.getHeadUrl();
        if (!StringUtils.isEmpty(uri)) {
            mLoader.displayImage(uri, riv_head, options);
        }
        initHat();
    }

    private void initHat() {
        tv_hatuse = (TextView) findViewById(R.id.tv_hatuse);
        tv_hatend = (TextView) findViewById(R.id.tv_hatend);

        // Each row is hidden when its saved date is empty. The end-date row also controls the
        // visibility of the sp1 and sp2 views.
        String use = new SpHelper(mContext).getHatUseDate();
        String end = new SpHelper(mContext).getHatUseEnd();
        if (TextUtils.isEmpty(use)) {
            findViewById(R.id.hatuse).setVisibility(View.GONE);
        } else {
            tv_hatuse.setText("安全帽启用日期：" + use);
            findViewById(R.id.hatuse).setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(end)) {
            findViewById(R.id.hatend).setVisibility(View.GONE);
            findViewById(R.id.sp1).setVisibility(View.GONE);
            findViewById(R.id.sp2).setVisibility(View.GONE);
        } else {
            tv_hatend.setText("安全帽过期日期：" + end);
            findViewById(R.id.hatend).setVisibility(View.VISIBLE);
            findViewById(R.id.sp1).setVisibility(View.VISIBLE);
            findViewById(R.id.sp2).setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        findViewById(R.id.lat_1).setOnClickListener(this);
        findViewById(R.id.lat_2).setOnClickListener(this);
        findViewById(R.id.lat_3).setOnClickListener(this);
        findViewById(R.id.lat_4).setOnClickListener(this);
        findViewById(R.id.lat_5).setOnClickListener(this);
        findViewById(R.id.lat_2_1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            // Listeners for these three ids are attached only in showModifyHeadWindow, which
            // assigns pop before showing it, so pop is set whenever they fire. Each choice also
            // closes the popup.
            case R.id.btn_take_picture:
                tackPictureForResult();
                pop.dismiss();
                break;
            case R.id.btn_chose_picture:
                chosePictureForResult();
                pop.dismiss();
                break;
            case R.id.btn_cancle:
                pop.dismiss();
                break;
            case R.id.lat_1:
                showModifyHeadWindow();
                break;
            case R.id.lat_2:
                startActivity(new Intent(mContext, ModifyPasswdActivity.class));
                break;
            case R.id.lat_2_1:
                sureInfo();
                break;
            case R.id.lat_3:
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case R.id.lat_4:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.lat_5:
                // 退出登陆
                mSp.clear();
                setNeedLogin(true);
                finish();
                break;
            default:
                break;
        }
    }

    private void sureInfo() {
        new UserInfoTask().execute();
    }

    /*
     * 从相机获取
     */
    private void tackPictureForResult() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);// 系统目录
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
        }

        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    /*
     * 从相册获取
     */
    private void chosePictureForResult() {
        // Picks from the shared image collection. The chosen item's URI comes back as the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /*
     * 选择头像的Popuwindow
     */
    private void showModifyHeadWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.modify_head_popwindow, null);

        Button btn_take_picture = (Button) view.findViewById(R.id.btn_take_picture);
        Button btn_chose_picture = (Button) view.findViewById(R.id.btn_chose_picture);
        Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(this);
        btn_take_picture.setOnClickListener(this);
        btn_chose_picture.setOnClickListener(this);

        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it. Focusable lets the popup receive key events.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:

                    // The picked image URI goes straight to cropping.
                    startPhotoZoom(data.getData());

                    break;
                case CAMERA_REQUEST_CODE:

                    // 判断存储卡是否可用，存储照片文件
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);// 系统目录
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        // The file written by the camera is cropped through its file URI. Without
                        // mounted storage, no photo file is looked for.
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        showToast("未找到存储卡，无法存储照片！");
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // The crop result can arrive without an intent, so data is checked before its
                    // extras are read.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {

        // Asks for a square crop (aspectX and aspectY both 1) scaled to 340 by 340 pixels. Because
        // return-data is true, the crop comes back inline as a bitmap, and its result arrives
        // under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /*
     * 裁剪之后设置到imageview中
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Reads the cropped bitmap from the data extra that the crop request asked to return.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(this.getResources(), photo);
            riv_head.setImageDrawable(drawable);

            // The bitmap is written to a fixed file at the external storage root, replacing any
            // earlier copy. It is uploaded only when the write succeeded and the file exists.
            String fileName = Environment.getExternalStorageDirectory() + "/gyh_temp.png";
            boolean saveSuccess = saveBitmap2file(photo, fileName);
            if (saveSuccess) {
                File file = new File(fileName);
                if (file.exists())
                    new UpdateTask(file).execute();
            }
        }
    }

    /**
     * Writes bmp as a JPEG at quality 100 to filename. Returns false when the file cannot be
     * opened or closed, and otherwise returns the result of compress.
     */
    private boolean saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return saved;
    }

    /**
     * Uploads the avatar file for the stored user id. The upload yields only a flag, so the task
     * then logs in again with the stored login id and password to read the new head URL.
     */
    class UpdateTask extends AsyncTask<Void, Void, Void> {
        boolean success = false;
        String msg;
        File photo;

        public UpdateTask(File photo) {
            super();
            this.photo = photo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // 上传头像
                success = new ServerApi(mContext).updatePhoto(mSp.getUserId(), photo);
                // 获取修改的头像Url
                if (success) {// 更新登陆SP
                    User user = new ServerApi(mContext).login(mSp.getLoginId(), mSp.getPasswd());
                    mSp.saveHeadUrl(user.getHeadUrl());
                }
            } catch (Exception e) {
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // success is set before the follow-up login, so an error while fetching the new URL
            // still reports a successful upload. msg holds text only when a call threw.
            if (success) {
                showToast("上传头像成功！");
            } else {
                if (StringUtils.isEmpty(msg))
                    showToast("上传头像失败!");
                else
                    showToast(msg);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("上传中...", null);
        }
    }

    class UserInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * The API object is built when the task is created on the main thread, before
         * doInBackground runs.
         */
        ServerApi mApi = new ServerApi(mContext);
        Map<String, String> userInfo = null;
        String error = null;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                userInfo = mApi.getUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("获取冲...", null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // A null map means the request failed. The exception text is shown if there was one,
            // otherwise the generic network error string.
            if (userInfo == null) {
                showToast(TextUtils.isEmpty(error) ? getString(R.string.error_net) : error);
            } else {
                Intent it = new Intent(mContext, UserInfoSureActivity.class);
                // The ServerApi.USER_URL and SHOW_BUTTON values become the user_url and
                // show_botton extras that UserInfoSureActivity reads. This screen finishes after
                // handing off.
                it.putExtra("user_url", userInfo.get(ServerApi.USER_URL));
                it.putExtra("show_botton", userInfo.get(ServerApi.SHOW_BUTTON));
                mContext.startActivity(it);
                finish();
            }
            super.onPostExecute(result);
        }

    }
}
