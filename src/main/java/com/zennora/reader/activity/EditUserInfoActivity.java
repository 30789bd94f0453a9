/*
 * Lets the user change their avatar and nickname. A tap on the avatar row checks storage
 * permission and then opens one chooser that offers gallery, camera and document sources (request
 * 2). The chosen image is resolved to a file path. It is uploaded through ChargePresenter as is
 * when either side is under cropSize, or otherwise sent to the system crop action (request 3),
 * whose output in cropFile is uploaded. The upload reply arrives as an EventBus event, which
 * refreshes the avatar and deletes the temporary files. Nickname edits go to
 * ModifyNickNameActivity (request 4). A refused permission leads through a dialog to system
 * settings (request 22), and onResume then retries the picker.
 */
package com.zennora.reader.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.novel.reader.lian.R;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.AppDataManager;
import com.zennora.reader.config.User;
import com.zennora.reader.dialog.PermissionDialog;
import com.zennora.reader.mvp.presenter.ChargePresenter;
import com.zennora.reader.mvp.model.RespBean.UploadAvatarRespBean;
import com.zennora.reader.json.AccountJsonConverter;
import com.zennora.reader.util.ActivityNavigator;
import com.zennora.reader.stat.StatManager;
import com.zennora.reader.util.ToastUtil;
import com.zennora.reader.util.UserUtils;
import com.zennora.reader.view.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {

    /**
     * Permissions needed before the picker opens. hasStoragePermission requires every entry to be
     * granted, and the same array is passed to the runtime request under request code 0.
     */
    private final static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Toolbar toolbar;
    private View averageLayout;
    private CircleImageView avatarView;
    private View nickNameLayout;
    private TextView nickNameView;

    /**
     * Edge length in pixels, used both as the threshold below which images skip cropping and as
     * the crop action's outputX and outputY, so a cropped avatar comes out 350 by 350.
     */
    private int cropSize = 350;

    /**
     * Camera output target, reset in showImageChooser. handleImageResult reads it back when the
     * chooser returns no data URI.
     */
    private File avatarFile;
    /**
     * Destination the crop action writes into. Its path is what gets uploaded after request 3, and
     * the file is deleted after a successful upload.
     */
    private File cropFile;

    /**
     * Set together with awaitingPermissionResult when the settings screen returns; onResume only
     * clears it.
     */
    private boolean returnedFromSettings = false;
    /**
     * Tells the next onResume to re-check storage permission once and open the picker if it is now
     * granted.
     */
    private boolean awaitingPermissionResult = false;
    /**
     * Created on the first refusal and reused afterwards, so repeated refusals reshow one dialog
     * instead of building new ones.
     */
    private PermissionDialog permissionDialog = null;

    /**
     * Stops at the first permission not granted. With an empty array the loop is skipped and the
     * result is true.
     */
    private boolean hasStoragePermission() {
        for (String perm : storagePermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes any leftover avatar_tmp.jpg and avatar_crop.jpg before launching, because
     * handleImageResult takes a non-empty avatarFile as a fresh camera shot and would otherwise
     * pick up an old photo.
     */
    private void showImageChooser() {
        avatarFile = new File(AppDataManager.getFilePath("avatar_tmp.jpg"));
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
        cropFile = new File(AppDataManager.getFilePath("avatar_crop.jpg"));
        if (cropFile.exists()) {
            cropFile.delete();
        }
        // Parent directories are created so that the camera and the crop action have somewhere to
        // write.
        if (!avatarFile.getParentFile().exists()) {
            avatarFile.getParentFile().mkdirs();
        }
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }

        // The gallery pick is the chooser's main intent; the camera and the document picker are
        // added as EXTRA_INITIAL_INTENTS.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri = Uri.fromFile(avatarFile);
        // From Android N on, a file URI may not be handed to another app, so the camera gets a
        // FileProvider content URI with read and write grants; older versions keep the plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(context, "com.novel.reader.lian.fileprovider", avatarFile);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.setType("image/*");
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        contentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.choose_image_source));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent, contentIntent});
        // Request code 2 routes the result to handleImageResult in onActivityResult.
        startActivityForResult(chooser, 2);
    }

    /**
     * Resolves the chooser result to a local path from one of three sources: avatarFile for a
     * camera shot, a MediaStore lookup for document URIs, or the URI itself for other results. It
     * then uploads or crops, and does nothing when no path is found.
     */
    private void handleImageResult(Intent intent) {
        String imagePath = null;
        if (intent == null || intent.getData() == null) {
            // no data means the photo was taken by the camera into avatarFile
            if (avatarFile.length() > 0) {
                imagePath = avatarFile.getAbsolutePath();
            }
        } else {
            Uri uri = intent.getData();
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return;
            }
            // Document ids shaped like prefix:number are split at the colon, and the second part
            // is looked up as an image _ID. For example, an id "image:42" queries _ID = 42 in
            // external images and takes its DATA path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)
                    && DocumentsContract.getDocumentId(uri).contains(":")) {
                String docId = DocumentsContract.getDocumentId(uri);
                String id = docId.split(":")[1];
                String[] projection = {MediaStore.Images.Media.DATA};
                String selection = MediaStore.Images.Media._ID + " = ?";
                String[] selectionArgs = {id};
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                // The cursor is closed whether or not a row matched; with no row, imagePath stays
                // null and the method returns below.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } else {
                // File URIs already carry the path. Any other URI is queried directly for its DATA
                // column.
                if ("file".equals(uri.getScheme())) {
                    imagePath = uri.getPath();
                } else {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            imagePath = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // inJustDecodeBounds reads only the dimensions and allocates no pixels. If decoding fails,
        // outWidth and outHeight are -1, so the image counts as small and goes straight to upload.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        int h = opts.outHeight;
        int w = opts.outWidth;
        // images smaller than the crop size are uploaded directly
        if (h < cropSize || w < cropSize) {
            ChargePresenter.getInstance().uploadAvatar(imagePath);
            return;
        }
        File file = new File(imagePath);
        Uri targetUri = null;
        // The crop activity also needs a content URI from Android N on, for the same reason as the
        // camera target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            targetUri = FileProvider.getUriForFile(this, "com.novel.reader.lian.fileprovider", file);
        } else {
            targetUri = Uri.fromFile(file);
        }
        cropImage(targetUri);
    }

    /**
     * All three routes into the picker (direct grant, permission result and return from settings)
     * go through here.
     */
    private void chooseAvatarImage() {
        showImageChooser();
    }

    /**
     * Does nothing once the activity is finishing. The confirm button opens system settings under
     * request code 22, which onActivityResult and onResume pick up; cancel only closes the dialog.
     */
    private void showPermissionDeniedDialog() {
        if (isFinishing()) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog(this);
            permissionDialog.setTitleText(getResources().getString(R.string.average_permission_title));
            permissionDialog.setMessageText(getResources().getString(R.string.average_permission_message));
            permissionDialog.setCancelText("取消");
            permissionDialog.setConfirmText("去授权");
            permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onConfirm() {
                    ActivityNavigator.openSystemSettingsForResult(EditUserInfoActivity.this, 22, false);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // The isShowing check keeps a second refusal from calling show on a dialog that is already
        // visible.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * If permission is already granted, the picker opens straight away. Otherwise the answer comes
     * back in onRequestPermissionsResult under request code 0.
     */
    private void checkStoragePermissionAndPick() {
        if (hasStoragePermission()) {
            chooseAvatarImage();
        } else {
            requestRuntimePermissions(storagePermissions, 0);
        }
    }

    /**
     * Fills the header from the stored account and returns early when there is none, leaving the
     * default views. A nickname longer than 22 characters shows only characters 0 to 21, so a
     * 30-character name loses its last 8.
     */
    private void initData() {
        setSupportActionBar(toolbar);
        User.UserAccount userAccount = UserUtils.getAccount();
        if (userAccount == null) {
            return;
        }
        String avatarUrl = userAccount.avatar;
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
        }
        if (!TextUtils.isEmpty(userAccount.nickname)) {
            String nick = userAccount.nickname;
            if (nick.length() > 22) {
                nick = nick.substring(0, 22);
            }
            nickNameView.setText(nick);
        }
    }

    /**
     * Binds views and sets the two row listeners. Each listener first reports a click stat, with
     * type 0 for the avatar and 1 for the nickname. A JSON failure is only logged, and the action
     * still runs.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        averageLayout = findViewById(R.id.average_layout);
        avatarView = (CircleImageView) findViewById(R.id.average_head);
        nickNameLayout = findViewById(R.id.nick_name_layout);
        nickNameView = (TextView) findViewById(R.id.nick_name_tv);
        averageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 0);
                    StatManager.getInstance().reportClick(EditUserInfoActivity.this.getExtSourceId(),getPageCode(), "wkr7401", "wkr740101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                checkStoragePermissionAndPick();
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 1);
                    StatManager.getInstance().reportClick(EditUserInfoActivity.this.getExtSourceId(),getPageCode(), "wkr7401", "wkr740101", -1, null, System.currentTimeMillis(), -1, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Request code 4 is handled in onActivityResult, which reads the "nick_name" extra
                // from the returned Intent.
                Intent intent = new Intent(EditUserInfoActivity.this, ModifyNickNameActivity.class);
                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Asks the system crop action for a square JPEG of cropSize pixels, written into cropFile
     * rather than returned inline (return-data false). The result arrives under request code 3.
     * cropFile must already have been set by showImageChooser.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        startActivityForResult(intent, 3);
    }

    /**
     * initView must run before initData, because initData writes into the views and the toolbar
     * that initView binds.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.ac_edit_user_info);
        initView();
        initData();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected String getPageCode() {
        return "wkr74";
    }

    /**
     * Upload reply, handled on the main thread. Code 0 counts as success: it reports result 1,
     * shows the new avatar and deletes the temp files. Code -3 shows the network error toast, and
     * any other code shows a generic failure toast; both report result 0 and keep the temp files.
     */
    @Subscribe(threadMode =  ThreadMode.MAIN)
    public void handleUploadAvatar(UploadAvatarRespBean data) {
        JSONObject jsonObject;
        if (data.getCode() == 0) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("result", 1);
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701077", -1, null, System.currentTimeMillis(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ToastUtil.showToast(WKRApplication.getInstance(), getString(R.string.avatar_upload_success));
            String avatarUrl = data.getData().getAvatar();
            // Falls back to the stored account's avatar when the reply carries no URL.
            if(TextUtils.isEmpty(avatarUrl)){
                avatarUrl = UserUtils.getAccount().avatar;
            }
            Glide.with(this).load(avatarUrl).asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
            // canRead also serves as an existence check. The files are removed only on success.
            if (avatarFile != null && avatarFile.canRead()) {
                avatarFile.delete();
            }
            if (cropFile != null && cropFile.canRead()) {
                cropFile.delete();
            }
        } else if (data.getCode() == -3) {
            ToastUtil.showToast(WKRApplication.getInstance(), R.string.network_exception_tips);

            try {
                jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701077", -1, null, System.currentTimeMillis(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(WKRApplication.getInstance(), "上传失败，请重试");

            try {
                jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701077", -1, null, System.currentTimeMillis(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request codes are 1 (crop avatarFile directly), 2 (chooser), 3 (crop finished) and 4
     * (nickname). For a non-OK result, only request 3 is reported, with action 0 for a cancelled
     * crop. Request 22 is handled whatever result code the settings screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this.context, "com.novel.reader.lian.fileprovider", avatarFile);
                        cropImage(uri);
                    } else {
                        cropImage(Uri.fromFile(avatarFile));
                    }

                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701075", -1, null, System.currentTimeMillis(), null);
                    break;
                case 2:
                    handleImageResult(data);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701075", -1, null, System.currentTimeMillis(), null);
                    break;
                case 3:
                    // Uploads only when the crop returned an Intent. The uploaded file is
                    // cropFile, since the crop writes its output there.
                    if (data != null) {
                        ChargePresenter.getInstance().uploadAvatar(cropFile.getAbsolutePath());
                    }

                    // Action 1 is reported whenever the crop returns OK, even when data was null
                    // and nothing was uploaded.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action", 1);
                        StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701076", -1, null, System.currentTimeMillis(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    if (data != null) {
                        String nickName = data.getStringExtra("nick_name");
                        if (!TextUtils.isEmpty(nickName)) {
                            // The full new name is saved into the stored account as JSON; only the
                            // displayed text is cut to 22 characters, as in initData.
                            User.UserAccount u = UserUtils.getAccount();
                            u.nickname = nickName;
                            String accountStr = new AccountJsonConverter().toJson(u);
                            UserUtils.saveUserAccount(accountStr);
                            if (nickName.length() > 22) {
                                nickName = u.nickname.substring(0, 22);
                            }
                            nickNameView.setText(nickName);
                        }
                    }
                    break;
            }
        } else {
            if (requestCode == 3) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", 0);
                    StatManager.getInstance().onCustomEvent(getExtSourceId(), getPageCode(), null, "wkr2701076", -1, null, System.currentTimeMillis(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // onActivityResult runs before onResume, so these flags are already set when onResume
        // checks them.
        if (requestCode == 22) {
            returnedFromSettings = true;
            awaitingPermissionResult = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setStatusBarColor(int statusBarColor) {
        // Ignores the requested colour and always passes transparent.
        super.setStatusBarColor(R.color.transparent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sets the toolbar title each time the options menu is prepared; returning true keeps the
        // menu shown.
        toolbar.setTitle(R.string.edit_user_info);
        return true;
    }

    /**
     * Only request code 0 is handled. It re-checks the live permission state instead of reading
     * grantResults: if granted, the picker opens, otherwise the settings dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (hasStoragePermission()) {
                chooseAvatarImage();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so the resume right after returning from settings
        // sees awaitingPermissionResult set, re-checks the permission, launches the picker and
        // clears both flags.
        if (awaitingPermissionResult) {
            awaitingPermissionResult = false;
            if (hasStoragePermission()) {
                chooseAvatarImage();
            }
        }
        if (returnedFromSettings) {
            returnedFromSettings = false;
        }
    }
}
