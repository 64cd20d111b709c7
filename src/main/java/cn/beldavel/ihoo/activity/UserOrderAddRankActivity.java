/*
 * Rates an order or adds a follow-up review to it, and requires an "order" extra. With no existing
 * rank it shows a star picker preset to four stars; otherwise only text and a picture are offered.
 * Pictures from the camera or gallery pass through ClerkPhotoEditActivity, except gallery GIFs,
 * and are then uploaded. The returned path is kept in imageUrl. Submitting sends the text,
 * imageUrl, the parent rank id and rank, attaches the returned rank to the order, and hands the
 * order back with RESULT_OK.
 */
package cn.beldavel.ihoo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.net.http.AsyncHttpResponseHandler;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoStatusService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihquan.entity.MqOrder;
import cn.beldavel.ihquan.entity.MqRank;
import cn.beldavel.ihquan.service.MqRankService;

import java.io.File;
import java.util.Locale;

public class UserOrderAddRankActivity extends IHooActivity implements View.OnClickListener {

	private RelativeLayout rlIvStars;
    private EditText etText;
    private ImageView ivPic,ivStar1,ivStar2,ivStar3,ivStar4,ivStar5;
    private Button btnOk;
    /**
     * Path returned by a successful upload; a submission needs either this or some text.
     */
    private String imageUrl;
    private MqOrder order;
    /**
     * Star score from 20 to 100 in steps of 20. It stays null for a follow-up, because star
     * listeners are attached only for a first rating.
     */
    private Integer rank;
    /**
     * Shared temp file, used both as the camera output and as the image uploaded after editing.
     */
    private final File file = ImageUtils.getTempImageFile();
    private String filePath;
    /**
     * Star ids in display order; selectRank lights the first rank/20 of them.
     */
    private static final int [] stars = {R.id.ivStar1, R.id.ivStar2, R.id.ivStar3,R.id.ivStar4,R.id.ivStar5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_add_rank);
        if(getIntent().hasExtra("order")){
            order = (MqOrder) getIntent().getSerializableExtra("order");
        }else{
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        rlIvStars = (RelativeLayout) findViewById(R.id.rlIvStars);
        ivStar1 = (ImageView) findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) findViewById(R.id.ivStar3);
        ivStar4 = (ImageView) findViewById(R.id.ivStar4);
        ivStar5 = (ImageView) findViewById(R.id.ivStar5);
        ivPic = (ImageView) findViewById(R.id.ivPic);
        etText = (EditText) findViewById(R.id.etText);
        btnOk = (Button) findViewById(R.id.btnOk);

        initHeaderBar();

        rlIvStars.setVisibility(View.GONE);
        btnOk.setText("发布追评");
        // A first rating shows the stars and switches the texts. initStars with showClick true is
        // the only place star click listeners are attached.
        if(order.mqRank == null){
            headerBar.setMainTitleText("我要评价");
            btnOk.setText("发布评价");
            rlIvStars.setVisibility(View.VISIBLE);
            initStars(ivStar4,true);
        }

        ivPic.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    private void initHeaderBar() {
        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "我要追评", null, null, null, false);
    }

    @Override
    public void onClick(View v) {
        // Star taps recompute the rank without attaching the listeners again.
        if(v == ivStar1 || v == ivStar2 || v == ivStar3 || v == ivStar4 || v == ivStar5){
            initStars(v,false);
        }else if (v == ivPic) {
           showCameraDialog();
        }else if(v == btnOk){
            if(StringUtils.stringIsEmpty(etText.getText().toString()) && StringUtils.stringIsEmpty(imageUrl)){
                ViewUtils.showToast("请输入内容或上传图片");
                return;
            }
            addRank();
        }
    }

    private void initStarsView(boolean showClick){
        for(int i=0;i<stars.length;i++){
            ((ImageView)findViewById(stars[i])).setImageResource(R.drawable.ic_star_l);
            if(showClick)
                ((ImageView)findViewById(stars[i])).setOnClickListener(this);
        }
    }

    /**
     * Maps the tapped view to a score, and any view other than stars 2 to 5 gives 20. For example,
     * ivStar3 gives 60, which lights three stars.
     */
    public void initStars(View v,boolean showClick){
        if (v == ivStar5) {
            rank = 100;
        } else if (v == ivStar4) {
            rank = 80;
        } else if (v == ivStar3) {
            rank = 60;
        } else if (v == ivStar2) {
            rank = 40;
        } else {
            rank = 20;
        }
        // All stars are reset to unlit before the selected count is lit.
        initStarsView(showClick);
        selectRank(rank);
    }

    private void selectRank(int rank){
        for(int i=0;i<(rank/20);i++){
            ((ImageView)findViewById(stars[i])).setImageResource(R.drawable.ic_star_light_l);
        }
    }

    private void addRank(){
        // The existing rank id is passed only for a follow-up, and null for a first rating.
        MqRankService.addRank(order.getId(),etText.getText().toString(),imageUrl,order.mqRank!=null?order.mqRank.getId():null,rank,new QnServiceHandler<MqRank>() {
            @Override
            public void onComplete(QnServiceResult<MqRank> result) {
                if (result.errCode.equals("")) {
                     ViewUtils.showToast("提交成功！");
                     Intent data = new Intent();
                     // A follow-up is stored under the existing rank's addRank; a first rating
                     // becomes the order's rank.
                     if(order.mqRank!=null){
                         order.mqRank.addRank = result.entity;
                     }else{
                         order.mqRank = result.entity;
                     }
                     data.putExtra("order",order);
                     setResult(RESULT_OK,data);
                     finish();
                    return;
                }
                super.onComplete(result);
            }
        });
    }

    private void showCameraDialog() {
        String[] items = {getResources().getString(R.string.btn_camera), getResources().getString(R.string.btn_image)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Option 0 takes a photo into the shared temp file; option 1 picks any image from
                // storage.
                if (which == 0) {
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, REQUEST_CODE_PHOTO_TAKE);
                } else if (which == 1) {
                    Intent storage = new Intent(Intent.ACTION_GET_CONTENT);
                    storage.setType("image/*");
                    storage.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(storage, REQUEST_CODE_PHOTO_GET);
                }
            }
        }).create();

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results may carry no data because the photo goes to the file; other requests with
        // no data are ignored.
        if (requestCode != REQUEST_CODE_PHOTO_TAKE && data == null) {
            return;
        }
        if ((requestCode == REQUEST_CODE_PHOTO_TAKE || requestCode == REQUEST_CODE_PHOTO_GET) && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO_TAKE) {
                showPhotoEdit(file.getPath(), true);
            } else {
                Uri uri = data.getData();
                //是使用SystemUtils中的方法，可以获取真实的path，而不是调用uri.getPath()
                filePath = SystemUtils.getFilePath(this, uri);
                // GIFs from the gallery are uploaded directly without editing. The extension check
                // is lowercased, so ".GIF" matches too.
                if (filePath.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
                    uploadTempImage(uri, false);
                } else {
                    showPhotoEdit(filePath, false);
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_EDIT && resultCode == Activity.RESULT_OK) {
            // After editing, the upload reads the shared temp file.
            Uri uri = Uri.fromFile(file);
            filePath = file.getPath();
            uploadTempImage(uri, false);
        }
    }

    private void showPhotoEdit(String picPath, boolean isPhoto) {
        Intent intent = new Intent(this, ClerkPhotoEditActivity.class);
        intent.putExtra("picPath", picPath);
        intent.putExtra("isPhoto", isPhoto);
        startActivityForResult(intent, REQUEST_CODE_PHOTO_EDIT);
    }

    /**
     * Shows loading, uploads the image, and on success stores the returned path in imageUrl and
     * previews the uri. The local file is deleted only when isDeleteFile is true, and both callers
     * pass false.
     */
    public void uploadTempImage(Uri uri, final boolean isDeleteFile) {
        try {
            showLoading(R.string.system_loading);
            final String path = uri.getPath();
            MoStatusService.uploadTempImageFile(this, uri, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String path) {
                    Log.i("upload status pic success.");
                    hideLoading();
                    imageUrl = path;
                    ivPic.setImageURI(uri);
                    deleteFile();
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.i("upload status pic failure.");
                    hideLoading();
                    ViewUtils.showToast("网络异常，请稍候重试。");
                    deleteFile();
                }

                // Uses the outer path taken from the uri, not the server path that shadows it
                // inside onSuccess.
                public void deleteFile() {
                    if (isDeleteFile) {
                        final File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors starting the upload are logged and reported to the user.
            Log.i("error", e.getMessage());
            // Failures while starting the upload also hide the loading indicator and show the
            // network toast.
            hideLoading();
            ViewUtils.showToast("网络异常，请稍候重试。");
        }
    }

}
