/*
 * Lets the signed-in user pick a new avatar, crop it square, preview it and upload it when their
 * coin score covers the fixed cost. Tapping the header starts photo choice through ImgUtil.
 * Permission results open the camera or the album, and a picked or shot image is passed to UCrop.
 * The crop result sets picpath and the preview. The right button checks the score, then hands
 * picpath to UploadUserPicMgr with this activity as the UploadDelegate, and onUploadFinish closes
 * the screen or reports failure.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.folkking.BaseFragmentActivity;
import com.zenbedor.folkking.R;
import com.zenbedor.mod.user.UploadUserPicMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.yalantis.ucrop.UCrop;

/**
 * 修改头像
 */
public class UserFaceActivity extends BaseFragmentActivity implements UploadDelegate {
    boolean brequesting;
    /**
     * Path of the cropped image, null until a crop decodes to a bitmap; upload is skipped while it
     * is empty.
     */
    String picpath;
    UserItem useritem;
    ImageWorker imageWorker;
    /**
     * Coin cost of one avatar change, used by the tip, the score check and the shortage dialog
     * alike.
     */
    int needscore = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userface_fragment);
        ((ImageView) findViewById(R.id.returnbtn)).setOnClickListener(onclick);
        ((TextView) findViewById(R.id.headtitle)).setText("修改头像");
        findViewById(R.id.tv_Right).setOnClickListener(onclick);
        // The signed-in user's item; its upic seeds the preview and its score gates the upload.
        useritem = ModMgr.getUserMgr().getUserItem();
        imageWorker = new ImageWorker(this, 200, 200);
        // The current avatar is loaded only when the user already has a picture URL.
        findViewById(R.id.user_header).setOnClickListener(onclick);
        if (!TextUtils.isEmpty(useritem.upic)) {
            ImageView userbkimg = (ImageView) findViewById(R.id.userpanelbk);
            userbkimg.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userbkimg);
            ImageView userimg = (ImageView) findViewById(R.id.user_header);
            userimg.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, userimg);
        }
        TextView tip = (TextView) findViewById(R.id.tip);
        tip.setText("本次修改头像需要消耗" + needscore + "个金币");
        findViewById(R.id.vipbtn).setOnClickListener(onclick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                finish();
            } else if (v.getId() == R.id.tv_Right) {

                // The score check runs before the picture check, so with score 80 and cost 100 the
                // dialog shows even if no picture was chosen.
                if (useritem.score < needscore) {
                    new AlertDialog.Builder(UserFaceActivity.this).setTitle("金币不足")
                            .setMessage("换头像需要消耗" + needscore + "个金币,您的金币不足")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // No crop yet means the tap does nothing.
                if (!TextUtils.isEmpty(picpath)) {
                    // Passing this activity as delegate routes the outcome to onUploadFinish.
                    UploadUserPicMgr.getInstance().uploadUserPic(picpath, UserFaceActivity.this);
                }
            } else if (v.getId() == R.id.vipbtn) {
                Intent intent = new Intent(UserFaceActivity.this, VipInfoActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.user_header) {
                // Results of this choice arrive later through onRequestPermissionsResult and
                // onActivityResult.
                ImgUtil.choicePhoto(UserFaceActivity.this);
            }
        }
    };

    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadProgress(int p) {

    }

    @Override
    public void onUploadFinish(boolean bsuccess) {
        // On failure the screen and picpath stay, so the user can tap upload again.
        if (bsuccess) {
            finish();
        } else {
            BaseToast.show("上传失败");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 retries the camera and code 4 the album once permission is granted; only the
        // first grant result is checked.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openCamera(this);
                } else {
                    BaseToast.show("只有同意相机权限,才能使用扫码功能");
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImgUtil.openAlbum(this);
                } else {
                    BaseToast.show("选择图库需要同意权限");
                }
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving picpath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Crops the image written to the shared ImgUtil.imageUri, with a 1:1 aspect
                    // ratio.
                    ImgUtil.startUCrop(this, ImgUtil.imageUri, 1f, 1f, true);
                    break;
                case 2:
                    // Crops the Uri returned by the picker; any exception is printed and the
                    // preview stays as it was.
                    if (data != null) {
                        try {
                            ImgUtil.startUCrop(this, data.getData(), 1f, 1f, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // Reads the cropped file's Uri from the crop result intent.
                    final Uri resultUri = UCrop.getOutput(data);
                    Bitmap bm = ImageManager.getBitmap(resultUri.getPath(), false);
                    // picpath changes only when the cropped file decodes, so an unreadable crop
                    // keeps the previous choice.
                    if (bm != null) {
                        picpath = resultUri.getPath();
                        ((ImageView) findViewById(R.id.user_header)).setImageBitmap(bm);
                        ((ImageView) findViewById(R.id.userpanelbk)).setImageBitmap(bm);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
