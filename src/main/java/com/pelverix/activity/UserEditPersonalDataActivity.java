/*
 * Lets the signed-in user edit nickname, gender, signature and avatar, and reach phone binding and
 * account switching. onCreate wires the click listeners, and loadUserData fills the views from
 * UserManager's user and starts an avatar download; onResume re-reads the phone number. A new
 * avatar comes from a chain of activity results: the camera (1111) or the gallery (1112) leads to
 * a crop (1113) that writes photoPath, and the decoded bitmap in avatarBitmap is later uploaded by
 * saveProfile through ProfileUpdateTask along with the text fields. Permission grants come back
 * through EasyPermissions under codes 1114 and 1115, which map to openCamera and openPhotoPicker.
 * The screen owns two bitmaps, avatarBitmap and the downloaded iconBitmap, and recycles both in
 * onDestroy.
 */
package com.pelverix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarConfig;
import com.core.sdk.core.ActionBarConfig.ActionBarItem;
import com.core.sdk.core.Event;
import com.core.sdk.core.EventTarget;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.DialogLifecycleListener;
import com.pelverix.fragment.PermissionRequestDialog;
import com.pelverix.model.User;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.ProfileUpdateTask;
import com.pelverix.util.CameraIntentHelper;
import com.pelverix.util.FileUtil;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserManager;

import app.api.ApiClient;
import app.device.DeviceInfo;
import permission.PermissionManager;
import download.CoverDownloadTask;
import dialog.DialogFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kit.DensityUtil;
import kit.IntentUtil;
import kit.StringUtil;
import kit.ToastUtil;
import kit.UriUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import roboguice.inject.InjectView;

/**
 * 个人设置
 */
public class UserEditPersonalDataActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Opens the picture popup when tapped, and shows either the downloaded icon or the freshly
     * cropped bitmap.
     */
    @InjectView(R.id.act_edit_personal_user_icon)
    CircleImageView userIcon;
    @InjectView(R.id.act_edit_personal_nickname)
    EditText nickeNameEdit;
    @InjectView(R.id.act_edit_personal_signature)
    EditText signatureEdit;

    /**
     * Holds "男" or "女"; saveProfile reads this text back to build the gender code, so the label
     * itself is the state of the gender choice.
     */
    @InjectView(R.id.act_tv_personal_sex)
    TextView sexText;

    /**
     * Shown only when the user has a phone number; tv_bind_tel is shown in the opposite case, so
     * exactly one of the two is visible.
     */
    @InjectView(R.id.act_tv_personal_tel)
    TextView tvPersonalTel;

    @InjectView(R.id.act_tc_personal_bind_tel)
    TextView tv_bind_tel;

    @InjectView(R.id.act_edit_personal_data_change_account)
    TextView tv_change_account;

    /**
     * Re-login request code; it is a constant so it can serve as a switch label in
     * onActivityResult.
     */
    private final int loginRequestCode = 1110;

    /**
     * One shared file that serves as the camera output, the crop input and the crop output;
     * saveProfile uploads this same path whenever avatarBitmap is set.
     */
    private String photoPath = FileUtil.getCacheDir() + "/outputUri.jpg";

    /**
     * Bitmap decoded from the cropped file; a non-null value is what makes saveProfile attach the
     * avatar file.
     */
    Bitmap avatarBitmap=null;


    public static Intent createIntent(Context context) {
        return new Intent(context, UserEditPersonalDataActivity.class);
    }

    // Inflated views are not attached to a parent.
    private ViewGroup getPopupParentView(){
        return null;
    }

    /**
     * Builds the title and a single "保存" item; because it is the only item, it sits at child index
     * 0, which onActionBarClick compares against.
     */
    @Override
    protected ActionBarConfig onActionBarCreate() {

        ActionBarConfig config = new ActionBarConfig("个人设置");
        List<ActionBarItem> actionBarItems = new ArrayList<>();

        ActionBarItem saveBtn = new ActionBarItem(getTopTextView("保存", 16));
        saveBtn.setClickable(true);
        actionBarItems.add(saveBtn);

        config.setItems(actionBarItems);

        return config;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);

        if (v == getActionBarMenu().getChildItemView(0)) {
            saveProfile();
        }
    }


    /**
     * Forwarding to EasyPermissions lets it call the method annotated with the matching code once
     * every requested permission is granted: 1114 leads to openCamera and 1115 to openPhotoPicker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * An empty nickname stops here with a toast, and no request is sent.
     */
    private void saveProfile(){

        String nickeName = nickeNameEdit.getText().toString();
        if(StringUtil.isEmpty(nickeName)) {
            ToastUtil.show(this, "请输入昵称!");
            return;
        }

        // The file is passed only when a crop has been decoded on this screen; otherwise the task
        // gets null for the avatar.
        File userIconFile =null;
        if(avatarBitmap!=null) {
            userIconFile = new File(photoPath);
        }

        // Any text other than "女" maps to "1", so "男" gives "1" and "女" gives "2", the reverse of
        // the mapping in loadUserData.
        String sex = sexText.getText().toString().equals("女")?"2":"1";
        String intro = signatureEdit.getText().toString();

        new ProfileUpdateTask(UserEditPersonalDataActivity.this,nickeName,sex,intro,userIconFile) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在修改...");
            }

            // On success, broadcasts EVENT_USER_PROFILE_EDITED to any target, then returns
            // RESULT_OK to the caller and closes the screen.
            @Override
            protected void onSuccess(Object result) throws Exception {
                Boolean aBoolean = (Boolean) result;
                super.onSuccess(aBoolean);

                closeProgressDialog();

                Event event=new Event(EventTarget.any,DeviceInfo.EVENT_USER_PROFILE_EDITED);
                SupperApplication.getDefaultMessageSender().sendEvent(event);

                setResult(RESULT_OK);
                finish();
            }

            // On failure only the progress dialog is closed; the screen stays open with its edits,
            // so the user can press save again.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Registers this activity as the click handler for the five tappable views, then fills them
     * from the stored user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userIcon.setOnClickListener(this);
        sexText.setOnClickListener(this);
        tv_bind_tel.setOnClickListener(this);
        tvPersonalTel.setOnClickListener(this);
        tv_change_account.setOnClickListener(this);
        loadUserData();
    }



    /**
     * Refreshing here means a number bound in BindMobileActivity appears when the user comes back
     * to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTelView();
    }

    /**
     * The image is detached from the view before both bitmaps are recycled, so the view is never
     * left holding a recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        userIcon.setImageBitmap(null);
        if(avatarBitmap!=null&&!avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
        recycleIconBitmap();
    }

    /**
     * When no user is stored, every view keeps its layout default and no icon download starts.
     */
    private void loadUserData() {
        User u = UserManager.getUser();
        if (u == null) {
            return;
        }

        nickeNameEdit.setText(u.getTempNickNameBy());
        String sex = u.getGender();
        // An empty value or "2" shows "女"; anything else, for example "1", shows "男".
        if (StringUtil.isEmpty(sex) || "2".equals(sex)) {
            sexText.setText("女");
        } else {
            sexText.setText("男");
        }
        String userIntro = u.getUserIntro();
        // An empty intro leaves the field empty and shows only a hint, so saving without typing
        // sends an empty intro.
        if (StringUtil.isEmpty(userIntro)) {
            signatureEdit.setHint("这里还缺一个精致的签名");
        } else {
            signatureEdit.setText(userIntro);
        }
        refreshTelView();


        // A blank or null URL is passed to loadIcon unchanged; only a non-blank one is turned into
        // a full address by ApiClient.getMainUrl.
        String userIconURL = u.getUserIconURL();
        if(userIconURL!=null&&userIconURL.trim().length()>0){
            userIconURL = ApiClient.getMainUrl(userIconURL);
        }
        loadIcon(u,userIconURL);

    }

    private void refreshTelView(){
        User u = UserManager.getUser();
        if (u == null) {
            return;
        }
        String tel=u.getTel();
        if(StringUtil.isEmpty(tel)){
            tv_bind_tel.setVisibility(View.VISIBLE);
            tvPersonalTel.setVisibility(View.GONE);
        }else{
            tv_bind_tel.setVisibility(View.GONE);
            tvPersonalTel.setVisibility(View.VISIBLE);
            tvPersonalTel.setText(tel);
        }
    }

    /**
     * One handler serves both the activity's views and the popup's two buttons; the popup buttons
     * are matched by id because a fresh popup view is inflated each time.
     */
    @Override
    public void onClick(View v) {
        if (v == userIcon) {
            // Hides the soft keyboard by way of signatureEdit's window token before the popup
            // covers the screen.
            KeyBoardManager.getInstance(UserEditPersonalDataActivity.this).hideSoftInputFromWindow(signatureEdit.getWindowToken());
            showIconPopup();
        } else if (v.getId() == R.id.popup_user_icon_photo) {
            pickPhotoFromCamera();
        } else if (v.getId() == R.id.popup_user_icon_local) {
            choosePhotoFromLocal();
        } else if (v == sexText) {
            KeyBoardManager.getInstance(UserEditPersonalDataActivity.this).hideSoftInputFromWindow(signatureEdit.getWindowToken());
            showGenderDialog(UserEditPersonalDataActivity.this);
        }else if(v==tv_bind_tel){
            User u=UserManager.getUser();
            if(u!=null){
                UserEditPersonalDataActivity.this.startBindMobile(u,false);
            }
        }else if(v==tvPersonalTel){
            showChangeTelDialog(this);
        } else if(v==tv_change_account) {
            // The result returns under loginRequestCode, and a successful login then closes this
            // screen.
            startActivityForResult(LoginActivityNew.createDefaultIntent(this),loginRequestCode);
        }
    }

    /**
     * When CAMERA and WRITE_EXTERNAL_STORAGE are both already held, the camera opens at once;
     * otherwise an explanatory dialog is built, and its open callback dismisses it and asks the
     * system through requestCameraPermission.
     */
    private void pickPhotoFromCamera(){
        String[] p = new String[]{
                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if(PermissionManager.getInstance().checkPermissions(this,p)){
            openCamera();
            return;
        }
        PermissionRequestDialog
                .newInstance(getSupportFragmentManager())
                .setIconRes(R.drawable.icon_permission_request_camera)
                .setTitle("打开相机权限")
                .setItems(PermissionRequestDialog.cameraPermissionTips)
                .setListener(new DialogLifecycleListener() {
                    @Override
                    public void onDialogOpened(DialogFragment dialogFragment) {
                        if(dialogFragment!=null){
                            dialogFragment.dismiss();
                        }
                        requestCameraPermission();
                    }

                    @Override
                    public void onDialogClosed(DialogFragment dialogFragment) {
                        if(dialogFragment!=null){
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    private void requestCameraPermission(){
        EasyPermissions.requestPermissions(this,"请允许授权相机使用能力",
                1114,
                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reached either directly, when storage access is already held, or through EasyPermissions
     * after code 1115 is granted; the picker's result comes back under 1112.
     */
    @AfterPermissionGranted(1115)
    private void openPhotoPicker(){
        Intent intent = IntentUtil.createPhotoPickerIntent();
        startActivityForResult(intent, 1112);
    }

    /**
     * The gallery needs only WRITE_EXTERNAL_STORAGE, and it is checked through EasyPermissions
     * rather than PermissionManager.
     */
    private void choosePhotoFromLocal() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if(EasyPermissions.hasPermissions(this,permission)){
            openPhotoPicker();
            return;
        }
        PermissionRequestDialog
                .newInstance(getSupportFragmentManager())
                .setIconRes(R.drawable.icon_permission_request_photo)
                .setTitle("打开相册权限")
                .setItems(PermissionRequestDialog.albumPermissionTips)
                .setListener(new DialogLifecycleListener() {
                    @Override
                    public void onDialogOpened(DialogFragment dialogFragment) {
                        if(dialogFragment!=null){
                            dialogFragment.dismiss();
                        }
                        requestGalleryPermission();
                    }

                    @Override
                    public void onDialogClosed(DialogFragment dialogFragment) {
                        if(dialogFragment!=null){
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    private void requestGalleryPermission(){
        EasyPermissions.requestPermissions(this,"请允许授权相册使用能力",
                1115,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * The camera writes its picture to photoPath, and the result comes back under 1111.
     */
    @AfterPermissionGranted(1114)
    private void openCamera(){
        Intent intent =  CameraIntentHelper.createCameraIntent(this, photoPath);
        startActivityForResult(intent, 1111);
    }

    /**
     * Asks for confirmation before changing the phone number: OK dismisses the dialog and starts
     * binding in change mode, while cancel only dismisses.
     */
    private void showChangeTelDialog(Context context){
        final AlertDialog dialog=DialogFactory.create(context);
        View dialogContentView=LayoutInflater.from(context).inflate(R.layout.dialog_user_edit_data_change_tel,
                  getPopupParentView());
        dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.dialog_user_edit_data_change_tel,
                getPopupParentView()));
        dialog.show();
        // The content view is replaced after show, so the buttons are looked up in
        // dialogContentView, the view that is actually displayed.
        dialog.getWindow().setContentView(dialogContentView);

        Button dialog_change_tel_ok=(Button)dialogContentView.findViewById(R.id.btn_dialog_change_tel_ok);
        Button dialog_change_tel_esc=(Button)dialogContentView.findViewById(R.id.btn_dialog_change_tel_esc);

        dialog_change_tel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                User u=UserManager.getUser();
                if(u!=null) {
                    UserEditPersonalDataActivity.this.startBindMobile(u,true);
                }
            }
        });
        dialog_change_tel_esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs CheckLoginTask, and on success opens BindMobileActivity. If isChange is set and a phone
     * number exists, the change flow opens; if there is no phone number, the plain bind flow opens
     * whatever isChange is. With isChange false and a number present, nothing opens.
     */
    private void startBindMobile(final User user, final boolean isChange){
        new CheckLoginTask(UserEditPersonalDataActivity.this,false){
            @Override
            protected void onSuccess(Object result) throws Exception {
                String s = (String) result;
                super.onSuccess(s);

                if(isChange && user != null && StringUtil.isNotEmpty(user.getTel())){
                    startActivity(BindMobileActivity.createIntentForChange(UserEditPersonalDataActivity.this, true));
                }else if(user != null && StringUtil.isEmpty(user.getTel())){
                    startActivity(BindMobileActivity.createIntent(UserEditPersonalDataActivity.this));
                }
            }
        }.execute();
    }

    /**
     * Turns the gallery URI into a local path and crops it into photoPath as a 65dp by 65dp
     * square; a missing URI shows a toast and ends the chain.
     */
    private void cropPickedImage(Intent data) {
        if (data.getData() == null) {
            ToastUtil.show(this, "获取资源图片路径失败!");
            return;
        }
        String uri = UriUtil.getLocalPathFromUri(data.getData(), UserEditPersonalDataActivity.this);
        Intent intent = CameraIntentHelper.createCropIntent(UserEditPersonalDataActivity.this, uri, photoPath,
                DensityUtil.dip2px(this,65), DensityUtil.dip2px(this,65));
        startActivityForResult(intent, 1113);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, such as a cancelled camera, picker, crop or login, ends the
        // chain without changing any state.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera picture is cropped in place, with photoPath as both source and
            // destination, to a 45dp by 45dp square.
            case 1111: {
                Intent intent =  CameraIntentHelper.createCropIntent(this, photoPath, photoPath,
                        DensityUtil.dip2px(this,45), DensityUtil.dip2px(this,45));
                startActivityForResult(intent, 1113);
            }
            break;
            case 1112: {
                cropPickedImage(data);
            }
            break;
            // The crop has finished: the popup closes, and the decoded file becomes avatarBitmap,
            // which is shown now and uploaded on save.
            case 1113: {
                closePopupWindow();
                avatarBitmap= BitmapFactory.decodeFile(photoPath);
                userIcon.setImageBitmap(avatarBitmap);
            }
            break;
            // Shows the toast through the application context because this activity finishes right
            // away.
            case loginRequestCode:{ // 重新登录后
                ToastUtil.show(SupperApplication.getInstance(),"登录成功");
                this.finish();
            }break;
        }
    }

    /**
     * Handles a phone-binding change that arrives as an event and applies it on the UI thread
     * through postRunOnUi. The event's data string decides the views: an empty string brings back
     * the bind entry, while a number is shown along with a toast pointing to the reward in the
     * task center.
     */
    @Override
    public void executeEvent(Event evt) {
        super.executeEvent(evt);
        if(evt.getWhat()==DeviceInfo.EVENT_PROFILE_BOUND_PHONE_CHANGED){
            Object o=evt.getData();
            final String tel=o.toString();
            this.postRunOnUi(new UITask(UserEditPersonalDataActivity.this,tel) {
                @Override
                public void run() {
                    String telEx= getData().toString();
                    if(StringUtil.isEmpty(telEx)){
                        tv_bind_tel.setVisibility(View.VISIBLE);
                        tvPersonalTel.setVisibility(View.GONE);
                    }else{
                        ToastUtil.show(getContext(),"请到任务中心领取绑定奖励!");
                        tv_bind_tel.setVisibility(View.GONE);
                        tvPersonalTel.setVisibility(View.VISIBLE);
                        tvPersonalTel.setText(telEx);
                    }
                }
            });
        }
    }

    /**
     * Builds a full-screen focusable popup with two choices; any earlier popup is dismissed first,
     * so mPopupWindow holds at most one. A tap on the background view closes it, and the two
     * choices reach onClick by their ids.
     */
    private void showIconPopup() {



        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_edit_user_icon, getPopupParentView());

        View popupTakePhoto = popupView.findViewById(R.id.popup_user_icon_photo);
        View popupLoacl = popupView.findViewById(R.id.popup_user_icon_local);

        popupTakePhoto.setOnClickListener(this);
        popupLoacl.setOnClickListener(this);

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(1073741824));
        setPopupLayoutInScreen(mPopupWindow, true);


        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePopupWindow();
            }
        });

        mPopupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    // Sets the hidden mLayoutInScreen flag so the popup lays out over the whole screen.
    public static void setPopupLayoutInScreen(PopupWindow popupWindow,boolean status){
        // Below Lollipop nothing is changed. If the reflective lookup or write fails, the stack
        // trace is printed and the popup keeps its default layout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Field mLayoutInScreenFiled = null;
            try {
                mLayoutInScreenFiled = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreenFiled.setAccessible(status);

                mLayoutInScreenFiled.set(popupWindow,status);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Picking an option only rewrites sexText and dismisses the dialog; nothing is saved until the
     * save item is pressed, and a tap outside closes the dialog without a change.
     */
    private void showGenderDialog(Context context) {
        final AlertDialog dialog=DialogFactory.create(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_user_update_gender,getPopupParentView());
        dialog.setView(((Activity)context).getLayoutInflater().inflate(R.layout.dialog_user_update_gender,getPopupParentView()));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setContentView(v);

        View man = v.findViewById(R.id.dialog_user_update_gender_man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("男");
                dialog.dismiss();
            }
        });

        View women = v.findViewById(R.id.dialog_user_update_gender_woman);
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexText.setText("女");
                dialog.dismiss();
            }
        });

    }

    /**
     * Stops a second download from starting while one is still running; it is set in onPreExecute
     * and cleared in onFinally, after either success or failure.
     */
    private boolean iconLoading=false;

    /**
     * Downloaded icon owned by this screen; it is recycled when replaced, when a download fails
     * and in onDestroy.
     */
    private volatile Bitmap iconBitmap=null;

    private void loadIcon(final User user, String url){

        if(iconLoading){
            return;
        }

        // The download is saved to a per-user path that FileUtil derives from the user id.
        final String iconPath= FileUtil.getUserIconPath(user.getUserID());
        CoverDownloadTask task=new CoverDownloadTask(UserEditPersonalDataActivity.this, url,iconPath) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                iconLoading=true;
            }

            // The new bitmap is put on the view before the old one is recycled, so the view never
            // draws a recycled bitmap.
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                userIcon.setImageBitmap(bitmap);
                recycleIconBitmap();
                iconBitmap=bitmap;
            }

            // A failed download falls back to the default avatar drawable and releases any
            // previous icon.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                userIcon.setImageBitmap(null);
                userIcon.setImageResource(R.drawable.ic_user_default);
                recycleIconBitmap();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                iconLoading=false;
            }
        };
        task.execute();
    }

    /**
     * Can be called repeatedly: it recycles only a live bitmap and always clears the field.
     */
    private void recycleIconBitmap(){
        if(iconBitmap!=null&&(!iconBitmap.isRecycled())){
            iconBitmap.recycle();
        }
        iconBitmap=null;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_edit_personal_data;
    }
}
