/*
 * Shows the current clerk's unit profile as a list of tappable rows and sends each edit to the
 * server. onCreate loads the unit by id. On success, addMenuView builds one row per entry in
 * menuItem and tags each row with its item-type byte. Clicking a row opens an editor, selector or
 * image menu through startActivityForResult. onActivityResult sends the new value only if it
 * differs, stores the returned unit and re-renders the rows in place with refreshView. The logo
 * goes through capture or pick, then crop, then upload, then updateLogo, and then row 0 is
 * redrawn; this relies on the logo row being first and on unit being loaded before any row exists.
 */
package cn.beldavel.ihoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.image.AsyncImageLoader;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.util.ImageUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.SystemUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoAreaService;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.dialogItem.IDialogItem;
import cn.beldavel.ihoo.manager.ImageManager;
import cn.beldavel.ihoo.util.DialogUtils;
import cn.beldavel.ihoo.view.CommonHeaderBar;
import cn.beldavel.ihoo.view.RoundImageView;
import cn.beldavel.ihquan.entity.MqCustomUi;
import cn.beldavel.ihquan.entity.MqUnit;
import cn.beldavel.ihquan.service.MqCategoryService;
import cn.beldavel.ihquan.service.MqCustomUiService;
import cn.beldavel.ihquan.service.MqUnitService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * headerBar, showLoading, hideLoading, showImgViewerDialog and the unqualified REQUEST_CODE_*
 * constants are not declared here, so they come from IHooActivity or its supertypes.
 */
public class UnitMyProfileActivity  extends IHooActivity {
    /**
     * Holds one row view per entry of menuItem, in that order; refreshView walks its children and
     * the logo code reads child 0 directly.
     */
    private LinearLayout llContent;
    /**
     * Null until getUnitProfile succeeds; every renderer and click handler dereferences it, which
     * is why rows are only built after it is set. updateUnitProfile replaces it whole, while the
     * slogan and logo flows change single fields in place.
     */
    private MqUnit unit;

    /**
     * Each row's type; stored as the row's view tag and used as the key into items, so the values
     * only need to be distinct.
     */
    private static final byte ITEM_TYPE_LOGO = (byte) 11;
    private static final byte ITEM_TYPE_UNIT_NAME = (byte) 12;
    private static final byte ITEM_TYPE_BANNER = (byte) 13;
    private static final byte ITEM_TYPE_CATEGORY = (byte) 14;
    private static final byte ITEM_TYPE_AREA= (byte) 15;
    private static final byte ITEM_TYPE_ADDRESS= (byte) 16;
    private static final byte ITEM_TYPE_PHONE= (byte) 17;
    private static final byte ITEM_TYPE_INTRO= (byte) 18;

    /**
     * Maps a row type to an array whose element 0 is the title string resource that initMenuView
     * shows.
     */
    private static final Map<Byte, Integer[]> items = new HashMap<Byte, Integer[]>();
    /**
     * Sets the row order; ITEM_TYPE_LOGO must stay first because showImageMenu and uploadUnitLogo
     * take the logo row as llContent child 0.
     */
    private static final Byte[] menuItem;
    static {
        items.put(ITEM_TYPE_LOGO, new Integer[] {R.string.unit_profile_logo,});
        items.put(ITEM_TYPE_UNIT_NAME, new Integer[] {R.string.unit_profile_name,});
        items.put(ITEM_TYPE_BANNER, new Integer[] {R.string.unit_profile_banner,});
        items.put(ITEM_TYPE_CATEGORY, new Integer[] {R.string.unit_profile_category,});
        items.put(ITEM_TYPE_AREA, new Integer[] {R.string.unit_profile_city,});
        items.put(ITEM_TYPE_ADDRESS, new Integer[] {R.string.unit_profile_address,});
        items.put(ITEM_TYPE_PHONE, new Integer[] {R.string.unit_profile_phone,});
        items.put(ITEM_TYPE_INTRO, new Integer[] {R.string.unit_profile_intro,});
        menuItem = new Byte[] {ITEM_TYPE_LOGO,
                ITEM_TYPE_UNIT_NAME,
                ITEM_TYPE_BANNER,
                ITEM_TYPE_CATEGORY,
                ITEM_TYPE_AREA,
                ITEM_TYPE_ADDRESS,
                ITEM_TYPE_PHONE,
                ITEM_TYPE_INTRO,

        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_my_profile);
        initView();
        // getUnitProfile closes the screen when this id is 0.
        getUnitProfile(MoUserService.getCurrentClerk().unitId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        llContent = (LinearLayout) findViewById(R.id.llContent);

        initHeaderBar();
    }

    private void initHeaderBar() {

        headerBar.initHeaderBar(CommonHeaderBar.SHOW_TYPE_CENTER, "关于我们", null,
                                null, null, false);
    }

    /**
     * Inflates common_profile_item for each type, fills it and appends it. Each call appends a new
     * full set, so it runs once after the profile loads; later changes go through refreshView.
     */
    private void addMenuView(Byte[] menuItem) {
        for(int i = 0; i < menuItem.length; i++) {
            View item = ViewUtils.buildView(R.layout.common_profile_item, llContent);
            initMenuView(item, menuItem[i]);
            llContent.addView(item);
        }
    }

    /**
     * Fills one row for both new rows and refreshes: title, tag and click listener, then either
     * the unit's value or a hint text per type. On refresh the same view is reused, so only the
     * properties each branch sets are overwritten.
     */
    private void initMenuView(View item, byte itemType) {

        RelativeLayout.LayoutParams relParams;

        item.setVisibility(View.VISIBLE);
        ((TextView) item.findViewById(R.id.tvTitle)).setText(items.get(itemType)[0]);

        TextView tvProfileText = ((TextView) item.findViewById(R.id.tvText));
        // This tag is what the click listener and refreshView read back to know the row's type.
        item.setTag(itemType);
        item.setOnClickListener(listener);

        if(itemType == ITEM_TYPE_LOGO) {
            // The logo row is taller than the others: 76.66 dip converted to pixels.
            item.getLayoutParams().height = ViewUtils.dip2px(76.66f);
            relParams = (RelativeLayout.LayoutParams) item.findViewById(R.id.tvTitle).getLayoutParams();
            relParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // With a logo, the round picture is shown and the text view hidden; without one, a
            // hint text is shown and centred vertically.
            if (StringUtils.stringIsNotEmpty(unit.logo)) {
                RoundImageView ivFace = (RoundImageView) item.findViewById(R.id.ivPic);
                ivFace.setVisibility(View.VISIBLE);
                tvProfileText.setVisibility(View.GONE);
                ImageManager.loadImageS(unit.logo, ivFace, getWindowManager(), null, null);
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_face_hint),
                             null, R.style.profile_item_value_hint, null, null);
                relParams = (RelativeLayout.LayoutParams) item.findViewById(R.id.tvText).getLayoutParams();
                relParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        } else if(itemType == ITEM_TYPE_UNIT_NAME) {
            // getDimension returns pixels, which matches the COMPLEX_UNIT_PX unit initTextView
            // uses; the name row keeps its existing style and padding.
            initTextView(tvProfileText, unit.name,
                         getResources().getDimension(R.dimen.profile_text_size), null, null, null);
        } else if(itemType == ITEM_TYPE_BANNER) {
            // A set value uses the value style with top and bottom padding; an empty or null value
            // shows the hint style with the hint top padding and bottom padding 0. The rows below
            // follow the same pattern.
            if(unit.slogan != null && !unit.slogan.equals("")) {
                initTextView(tvProfileText, unit.slogan, null, R.style.profile_item_value,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_banner_hint), null,
                             R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        } else if(itemType == ITEM_TYPE_CATEGORY) {
            // A category id of 0 counts as unset, the same as null.
            if(unit.categoryId != null && unit.categoryId != 0L) {
                initTextView(tvProfileText, unit.categoryName, null, R.style.profile_item_value,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_category_hint),
                             null, R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        } else if(itemType == ITEM_TYPE_AREA) {
            if(unit.areaId != null) {
                // The area name is looked up by id; only null is treated as unset here.
                initTextView(tvProfileText, MoAreaService.getAreaById(unit.areaId).name, null,
                             R.style.profile_item_value,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_city_hint), null,
                             R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        } else if(itemType == ITEM_TYPE_ADDRESS) {
            if(unit.address != null && !unit.address.equals("")) {
                initTextView(tvProfileText, unit.address, null, R.style.profile_item_value,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_address_hint), null,
                             R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        } else if(itemType == ITEM_TYPE_PHONE) {
            // The phone keeps its current padding because both padding arguments are null, so
            // initTextView skips setPadding.
            if (StringUtils.stringIsNotEmpty(unit.tel)) {
                initTextView(tvProfileText, unit.tel, null
                             , R.style.profile_item_value_num, null, null);
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_phone_hint), null,
                             R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        } else if(itemType == ITEM_TYPE_INTRO) {
            if(unit.intro != null && !unit.intro.equals("")) {
                initTextView(tvProfileText, unit.intro, null, R.style.profile_item_value,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_top),
                             getResources().getDimensionPixelSize(R.dimen.profile_text_padding_bottom));
            } else {
                initTextView(tvProfileText, getString(R.string.unit_profile_intro_hint), null,
                             R.style.profile_item_value_hint,
                             getResources().getDimensionPixelSize(R.dimen.profile_text_hint_padding_top),
                             0);
            }
        }
    }

    /**
     * Each null argument, or empty text, leaves that property as it was; padding is applied only
     * when both values are given, and left and right are reset to 0. Example: ("", null, style,
     * 10, 0) keeps the old text, applies the style and sets top padding 10 and bottom padding 0.
     */
    private void initTextView(TextView tv, String text, Float textSize, Integer styleRes,
                              Integer padddingTop, Integer paddingBottom) {
        if(StringUtils.stringIsNotEmpty(text)) {
            tv.setText(text);
        }
        if(textSize != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if(styleRes != null) {
            tv.setTextAppearance(this, styleRes);
        }
        if(padddingTop != null && paddingBottom != null) {
            tv.setPadding(0, padddingTop, 0, paddingBottom);
        }
    }

    /**
     * Hides the list and shows a loading indicator during the request. On success it stores the
     * unit, builds the rows and shows the list; otherwise the default handler deals with the
     * error.
     */
    private void getUnitProfile(Long unitId) {
        // An id of 0 closes the screen without sending any request.
        if(unitId == 0L) {
            finish();
            return;
        }
        llContent.setVisibility(View.GONE);
        showLoading(R.string.system_loading);
        MqUnitService.getUnitProfile(unitId, new QnServiceHandler<MqUnit>() {
            @Override
            public void onComplete(QnServiceResult<MqUnit> result) {
                hideLoading();
                // An empty errCode means success; every callback in this class uses this test.
                if (result.errCode.equals("")) {
                    unit = result.entity;
                    addMenuView(menuItem);
                    llContent.setVisibility(View.VISIBLE);
                } else
                    super.onComplete(result);
            }
        });

    }

    /**
     * Re-renders the existing rows after unit changes, using each row's Byte tag; children without
     * such a tag are skipped.
     */
    private void refreshView() {
        int size = llContent.getChildCount();
        for(int i = 0; i < size; i++) {
            View item = llContent.getChildAt(i);
            if(item.getTag() != null && item.getTag() instanceof Byte) {
                initMenuView(item, (Byte) item.getTag());
            }
        }
    }

    /**
     * Builds the popup for the logo row. Camera and album are always offered; the viewer is
     * offered only when the unit already has a logo.
     */
    private void showImageMenu() {

        IDialogItem takeFromCameraItem = new IDialogItem() {

            @Override
            public void onClick(DialogInterface dialog) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to the temp file, and onActivityResult reads that
                // file back for cropping.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempImageFile()));
                startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
            }

            @Override
            public String getTitle() {
                return getString(R.string.common_menu_from_camera);
            }

            @Override
            public void getTitleSize() {

            }
        };

        IDialogItem selectFromAlbumItem = new IDialogItem() {

            @Override
            public void onClick(DialogInterface dialog) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
                i.setType("image/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // The picked image comes back as data.getData() under REQUEST_CODE_PHOTO_GET.
                startActivityForResult(i, REQUEST_CODE_PHOTO_GET);
            }

            @Override
            public String getTitle() {
                return getString(R.string.common_menu_from_image);
            }

            @Override
            public void getTitleSize() {

            }
        };
        IDialogItem showImgItem = new IDialogItem() {
            @Override
            public void onClick(DialogInterface dialog) {
                // Shows the remote logo by URL; otherwise it shows the drawable currently in row
                // 0's picture view.
                if (StringUtils.stringIsNotEmpty(unit.logo))
                    showImgViewerDialog(UnitMyProfileActivity.this, unit.logo);
                else {
                    RoundImageView iv = (RoundImageView) llContent.getChildAt(0).findViewById(R.id.ivPic);
                    showImgViewerDialog(UnitMyProfileActivity.this, iv.getDrawable());
                }
            }

            @Override
            public String getTitle() {
                return getString(R.string.common_menu_show_image);
            }

            @Override
            public void getTitleSize() {

            }
        };

        // This local array hides the static items map inside this method.
        IDialogItem[] items = null;
        if (StringUtils.stringIsNotEmpty(unit.logo))
            items = new IDialogItem[] {takeFromCameraItem, selectFromAlbumItem, showImgItem};
        else
            items = new IDialogItem[] {takeFromCameraItem, selectFromAlbumItem};
        DialogUtils.showDialogPopupWindow(this, null, items, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == DialogEditTextActivity.REQUEST_CODE_SHOPNAME && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Comparing with the current field avoids a server call when the user confirms without
            // changing anything.
            if(bundle.getString("value").equals(unit.name)) {
                return;
            }
            updateUnitProfile("name", bundle.getString("value"));
        } else if(requestCode == DialogEditTextActivity.REQUEST_CODE_ADDRESS && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle.getString("value").equals(unit.address)) {
                return;
            }
            String address = bundle.getString("value");
            // An address the helper reports as empty is sent as an empty string.
            updateUnitProfile("address", StringUtils.stringIsEmpty(address) ? "" : address);
        } else if(requestCode == DialogEditTextActivity.REQUEST_CODE_INTRO && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle.getString("value").equals(unit.intro)) {
                return;
            }
            updateUnitProfile("intro", bundle.getString("value"));
        } else if(requestCode == REQUEST_CODE_SELECT_AREA && resultCode == RESULT_OK) {
            // A missing extra reads as 0; the id goes to the server as a decimal string, for
            // example 42 becomes "42".
            if(unit.areaId != null && unit.areaId == data.getLongExtra("areaId", 0L)) {
                return;
            }
            updateUnitProfile("areaId", String.valueOf(data.getLongExtra("areaId", 0L)));
        } else if(requestCode == REQUEST_CODE_SELECT_CATAGORY && resultCode == RESULT_OK) {
            if(unit.categoryId != null && data.getLongExtra("categoryId", 0L) == unit.categoryId) {
                return;
            }
            updateUnitProfile("categoryId", String.valueOf(data.getLongExtra("categoryId", 0L)));
        } else if(requestCode == DialogEditTextActivity.REQUEST_CODE_BANNER && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle.getString("value").equals(unit.slogan)) {
                return;
            }
            // The slogan goes through the custom UI service under the key "headerSubText" rather
            // than updateUnitProfile, so unit.slogan is set locally and the rows are redrawn.
            final String slogan = bundle.getString("value");
            showLoading(R.string.system_waiting);
            MqCustomUiService.updateCustomUi("headerSubText", slogan, new QnServiceHandler<MqCustomUi>() {

                @Override
                public void onComplete(QnServiceResult<MqCustomUi> result) {
                    hideLoading();
                    if (result.errCode.equals("")) {
                        ViewUtils.showToast(R.string.unit_mgt_home_set_banner_text_succeed);
                        unit.slogan = slogan;
                        refreshView();
                    } else
                        super.onComplete(result);
                }
            });
        } else if(requestCode == DialogEditTextActivity.REQUEST_CODE_PHONE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle.getString("value").equals(unit.tel))
                return;
            updateUnitProfile("tel",  bundle.getString("value"));
        }

        // A camera result may have null data because the image went to EXTRA_OUTPUT, so PHOTO_TAKE
        // passes without data while other codes need it. Editor results also enter this block, but
        // the inner checks match none of their codes.
        if(requestCode == REQUEST_CODE_PHOTO_TAKE || data != null) {

            if(requestCode == REQUEST_CODE_PHOTO_TAKE || requestCode == REQUEST_CODE_PHOTO_GET) {
                if(resultCode == RESULT_OK) {
                    // Asks for a square 1:1 crop scaled to 480x480 and written to
                    // getTempImageFile(2) rather than returned in the intent, since return-data is
                    // false.
                    Intent intent = new Intent("com.android.camera.action.CROP");

                    if (requestCode == REQUEST_CODE_PHOTO_TAKE) {
                        intent.setDataAndType(Uri.fromFile(ImageUtils.getTempImageFile()), "image/*");
                    } else {
                        // From API 19 the picked content URI is turned into a file path by
                        // SystemUtils.getFilePath and passed as a file URI; older versions pass
                        // the picked URI directly.
                        int sysver = Build.VERSION.SDK_INT;
                        if(sysver >= 19) // for android 4.4 API19 and later
                            intent.setDataAndType(Uri.fromFile(new File(SystemUtils.getFilePath(this, data.getData()))), "image/*");
                        else // before API 19
                            intent.setDataAndType(data.getData(), "image/*");
                    }

                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 480);
                    intent.putExtra("outputY", 480);
                    intent.putExtra("noFaceDetection", false);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTempImageFile(2)));
                    // A chooser lets the user pick the cropping app; its result comes back under
                    // REQUEST_CODE_PHOTO_CROP.
                    startActivityForResult(Intent.createChooser(intent, "裁剪"), REQUEST_CODE_PHOTO_CROP);
                }
            } else if(requestCode == REQUEST_CODE_PHOTO_CROP) {
                if(resultCode == RESULT_OK) {
                    try {
                        // Uploads the crop output file; any exception is logged and its message
                        // shown as a toast.
                        uploadUnitLogo(ImageUtils.getTempImageFile(2).getPath());
                    } catch(Exception e) {
                        Log.e(e);
                        ViewUtils.showToast(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * First uploads the file as jpg through ImageManager to get a URL, then records that URL with
     * updateLogo. On success it drops the old logo's cache entry, stores the new URL and updates
     * row 0. No loading indicator is shown during this flow.
     */
    private void uploadUnitLogo(String logoFilePath) {
        ImageManager.updateImageToOSS(this, null, logoFilePath, "jpg",
                                      new ImageManager.UpdateImageInterface() {

            @Override
            public void onSuccess(String picUrl) {
                MqUnitService.updateLogo(picUrl, new QnServiceHandler<MqUnit>() {
                    @Override
                    public void onComplete(QnServiceResult<MqUnit> result) {
                        if(result.errCode.equals("")) {
                            // The old URL has to be evicted before unit.logo is overwritten,
                            // because after that it is no longer known.
                            if(StringUtils.stringIsNotEmpty(unit.logo)) AsyncImageLoader.removeCache(unit.logo);
                            unit.logo = result.entity.logo;
                            final TextView tvProfileText = ((TextView) llContent.getChildAt(0).findViewById(R.id.tvText));
                            final RoundImageView ivFace = (RoundImageView) llContent.getChildAt(0).findViewById(R.id.ivPic);
                            // post queues the view changes on the UI thread that owns ivFace.
                            ivFace.post(new Runnable() {
                                public void run() {
                                    ImageManager.loadImageS(unit.logo, ivFace, getWindowManager(), null, null);
                                    ivFace.setVisibility(View.VISIBLE);
                                    tvProfileText.setVisibility(View.GONE);
                                    ViewUtils.showToast(R.string.unit_mgt_home_change_logo_succeed);
                                }
                            });
                            // Marks the cached management home menu list as changed.
                            CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
                        } else
                            super.onComplete(result);
                    }
                });
            }
        }, null);
    }

    /**
     * Shorthand for an update with the four extra arguments set to null.
     */
    private void updateUnitProfile(final String type, final String value) {
        updateUnitProfile(type, value, null, null, null, null);
    }

    /**
     * Sends one field by name. On success with an entity it flags the menu cache, replaces unit
     * with the returned one and redraws the rows, then does extra work for some types. The
     * nameAbbr notification runs even when no entity came back.
     */
    private void updateUnitProfile(final String type, final String value,
                                   final String arg1, final String arg2, final String arg3, final String arg4) {

        showLoading(R.string.system_loading);
        MqUnitService.updateUnitProfile(type, value, arg1, arg2, arg3, arg4, new QnServiceHandler<MqUnit>() {

            @Override
            public void onComplete(QnServiceResult<MqUnit> result) {
                hideLoading();
                if (result.errCode.equals("")) {
                    if(result.entity != null) {
                        CacheService.notifyCacheItemChanged(CacheItem.UNIT_MGT_HOME_MENU_ITEM_LIST);
                        unit = result.entity;
                        refreshView();

                        if(type.equals("categoryId")) {
                            // A new category changes the stored UI scheme byte, which is derived
                            // from the new categoryId.
                            SettingService.setByteSetting(SettingItem.CATEGORY_UI_SCHEME, MqCategoryService.getUISchemeByCategoryId(unit.categoryId));
                        } else if(type.equals("name")) {
                            // A new name is copied into the saved user's clerk record and into the
                            // header subtitle.
                            MoUser user = MoUserService.getCurrentUser();
                            user.mqClerk.unitName = unit.name;
                            user.save();
                            headerBar.setSubTitleText(unit.name);
                        }
                    }
                    if(type.equals("nameAbbr")) CacheService.notifyCacheItemChanged(CacheItem.CLERK_MY_PROFILE);
                } else
                    super.onComplete(result);
            }
        });
    }

    /**
     * Dispatches on the row's tag. Text rows open an edit dialog filled with the current value and
     * a length limit (30, 150 or 1000), and their result returns to onActivityResult under the
     * matching request code. Category and area open selectors; the logo row opens the image menu.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every row built by initMenuView has a Byte tag, so this cast and unboxing hold for
            // the rows this screen builds.
            byte itemType = (Byte) v.getTag();
            if(itemType == ITEM_TYPE_LOGO) {
                showImageMenu();
            } else if(itemType == ITEM_TYPE_UNIT_NAME) {
                DialogUtils.showEditTextDialog(UnitMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_SHOPNAME,
                                               DialogEditTextActivity.TYPE_SINGLE_TEXT,
                                               getResources().getString(R.string.dialog_edit_name_title),
                                               "", getResources().getString(R.string.dialog_edit_name_hint),
                                               unit.name, true, "请输入店铺名", 30,
                                               getResources().getString(R.string.btn_ok));
            } else if(itemType == ITEM_TYPE_BANNER) {
                DialogUtils.showEditTextDialog(UnitMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_BANNER,
                                               DialogEditTextActivity.TYPE_SINGLE_TEXT,
                                               getResources().getString(R.string.dialog_set_unit_banner_title),
                                               "", getResources().getString(R.string.dialog_set_unit_banner_headerSub_hint),
                                               unit.slogan, true, "请输入口号", 30,
                                               getResources().getString(R.string.btn_ok));

            } else if(itemType == ITEM_TYPE_CATEGORY) {
                Intent intent = new Intent(UnitMyProfileActivity.this, DialogSelectCatagoryActivity.class);
                // The current category and area are passed only when set, that is non-null and
                // non-zero.
                if(unit.categoryId != null && unit.categoryId != 0L) intent.putExtra("defaultId", unit.categoryId);
                if(unit.areaId != null && unit.areaId != 0L) intent.putExtra("areaId", unit.areaId);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATAGORY);
            } else if(itemType == ITEM_TYPE_AREA) {
                DialogUtils.showSelectAreaDialog(UnitMyProfileActivity.this, REQUEST_CODE_SELECT_AREA,
                                                 getResources().getString(R.string.profile_chose_city), unit.areaId);
            } else if(itemType == ITEM_TYPE_ADDRESS) {
                // The address uses a multi-line editor and the longer overload with its extra
                // trailing arguments.
                DialogUtils.showEditTextDialog(UnitMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_ADDRESS,
                                               DialogEditTextActivity.TYPE_MULTI_TEXT,
                                               getResources().getString(R.string.dialog_edit_address_title),
                                               "", getResources().getString(R.string.dialog_edit_address_hint),
                                               unit.address, true, "", 150,
                                               getResources().getString(R.string.btn_ok), "", true);
            } else if (itemType == ITEM_TYPE_PHONE) {
                DialogUtils.showEditTextDialog(UnitMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_PHONE,
                                               DialogEditTextActivity.TYPE_PHONE,
                                               getResources().getString(R.string.dialog_edit_phone_text1),
                                               "", "", unit.tel, true, "请输入电话", 30,
                                               getResources().getString(R.string.btn_ok));
            } else if(itemType == ITEM_TYPE_INTRO) {
                // The intro allows up to 1000 characters in a multi-line editor.
                DialogUtils.showEditTextDialog(UnitMyProfileActivity.this, DialogEditTextActivity.REQUEST_CODE_INTRO,
                                               DialogEditTextActivity.TYPE_MULTI_TEXT,
                                               getResources().getString(R.string.dialog_edit_intro_title),
                                               "", getResources().getString(R.string.dialog_edit_intro_hint),
                                               unit.intro, true, "", 1000,
                                               getResources().getString(R.string.btn_ok));
            }
        }
    };
}
