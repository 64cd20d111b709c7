/*
 * A header bar that inflates a shared layout into itself, caches its child views, and shows or
 * hides titles, buttons and icons according to an int "scheme" built by OR-ing single-bit PARAM
 * flags. applyScheme tests each flag, sets the matching view's visibility, and points mainTitle
 * and subTitle at the visible title views. It then copies the stored mainTitleText and
 * subTitleText into them, so text set before or after a scheme change ends up in the right view.
 * initHeaderBar picks a scheme from a show type and a subtitle, then sets up the right-hand
 * buttons, while showUserCart and refreshUserCartSize attach a cart-count badge to a button. Until
 * applyScheme or initHeaderBar runs, the views keep whatever visibility the layout file gives
 * them.
 */
package cn.beldavel.ihoo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.R;
import cn.beldavel.ihoo.util.CommonUIUtils;

public class CommonHeaderBar extends RelativeLayout {

    /**
     * Each PARAM value is a distinct single bit, so flags can be combined with | without clashing
     * and tested one at a time by checkParam.
     */
    public static int PARAM_SHOW_TITLE_LL = 1 << 0;
    public static int PARAM_SHOW_TITLE_LR = 1 << 1;
    public static int PARAM_SHOW_TITLE_LU = 1 << 2;
    public static int PARAM_SHOW_TITLE_LD = 1 << 3;
    public static int PARAM_SHOW_TITLE_LL_IMAGE = 1 << 17;
    public static int PARAM_SHOW_TITLE_LL_AND_IMAGE = 1 << 19;

    public static int PARAM_SHOW_TITLE_CL = 1 << 6;
    public static int PARAM_SHOW_TITLE_CR = 1 << 7;
    public static int PARAM_SHOW_TITLE_CU = 1 << 8;
    public static int PARAM_SHOW_TITLE_CD = 1 << 9;

    /**
     * When both MORE and MORER are set, applyScheme checks MORE first, so ivMore wins. MOREH is
     * not tested there: ivMoreH is only ever hidden by the two branches that show rlMore.
     */
    public static int PARAM_SHOW_BTN_MORE = 1 << 12;
    public static int PARAM_SHOW_BTN_MORER = 1 << 14;
    public static int PARAM_SHOW_BTN_MOREH = 1 << 15;

    public static int PARAM_SHOP_PIC_LDB = 1 << 13;
    public static int PARAM_SHOW_TITLE_LUR = 1 << 16;
    public static int PARAM_SHOW_BTN_R1 = 1 << 10;
    public static int PARAM_SHOW_BTN_R2 = 1 << 11;
    public static int PARAM_SHOW_BTN_R3 = 1 << 18;


    /**
     * Show types are plain values compared with ==, not bit flags. initHeaderBar branches only on
     * SHOW_TYPE_LEFT and SHOW_TYPE_CENTER; with any other value it keeps the current scheme and
     * only applies texts and buttons.
     */
    public static int SHOW_TYPE_LEFT = 10;
    public static int SHOW_TYPE_LEFT_B = 11;
    public static int SHOW_TYPE_LEFT_BB = 12;
    public static int SHOW_TYPE_LEFT_M = 13;

    public static int SCHEME_B_TLL = PARAM_SHOW_TITLE_LL;

    public static int SCHEME_B_TLLI_M = PARAM_SHOW_TITLE_LL_IMAGE | PARAM_SHOW_BTN_MORE;

    /**
     * Worked value: LL_IMAGE (1<<17 = 131072) | R2 (1<<11 = 2048) | MORE (1<<12 = 4096) = 137216.
     * applyScheme shows ivTitle, btnHeaderRight2 and rlMore with ivMore, and hides every other
     * flagged view.
     */
    public static int SCHEME_B_TLLI_B_M = PARAM_SHOW_TITLE_LL_IMAGE | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLLI_BB_M = PARAM_SHOW_TITLE_LL_IMAGE | PARAM_SHOW_BTN_R3 | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLU_TLD_M = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLU_TLUR_TLD_M = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LUR | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLLAI_BB_M = PARAM_SHOW_TITLE_LL_AND_IMAGE | PARAM_SHOW_BTN_R3 | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLLAI_B_M = PARAM_SHOW_TITLE_LL_AND_IMAGE | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLU_PCD_TLD = PARAM_SHOW_TITLE_LU | PARAM_SHOP_PIC_LDB | PARAM_SHOW_TITLE_LD;

    public static int SCHEME_B_TLU_TLD_B = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_R1;

    public static int SCHEME_B_TLU_PCD_TLD_M = PARAM_SHOW_TITLE_LU | PARAM_SHOP_PIC_LDB | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLL_M = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLL_MR = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_MORER;

    public static int SCHEME_B_TLL_BB_M = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_R3 | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLL_B_M = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_R2 | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TLL_B = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_R1;




    public static int SHOW_TYPE_CENTER = 20;
    public static int SHOW_TYPE_CENTER_B = 21;
    public static int SHOW_TYPE_CENTER_BB = 22;
    public static int SHOW_TYPE_CENTER_M = 23;

    public static int SCHEME_B_B = PARAM_SHOW_BTN_R1;

    public static int SCHEME_B_TCL = PARAM_SHOW_TITLE_CL;

    /**
     * Same value as SCHEME_B_TCL, so applyScheme treats the two names identically.
     */
    public static int SCHEME_B_TC = PARAM_SHOW_TITLE_CL;

    public static int SCHEME_B_TCL_M = PARAM_SHOW_TITLE_CL | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TCL_B = PARAM_SHOW_TITLE_CL | PARAM_SHOW_BTN_R1;

    public static int SCHEME_B_TCU_TCD_M = PARAM_SHOW_TITLE_CU | PARAM_SHOW_TITLE_CD | PARAM_SHOW_BTN_MORE;

    public static int SCHEME_B_TCU_TCD = PARAM_SHOW_TITLE_CU | PARAM_SHOW_TITLE_CD;

    public static int SCHEME_B_TCU_TCD_B = PARAM_SHOW_TITLE_CU | PARAM_SHOW_TITLE_CD | PARAM_SHOW_BTN_R1;

    public static int SCHEME_B_TCL_TCR_B = PARAM_SHOW_TITLE_CL | PARAM_SHOW_TITLE_CR | PARAM_SHOW_BTN_R1;
    public static int SCHEME_B_TCL_TCR = PARAM_SHOW_TITLE_CL | PARAM_SHOW_TITLE_CR;

    /**
     * Because this scheme sets both LL and LR, applyScheme caps tvHeaderTitleLL at 110dp instead
     * of 210dp.
     */
    public static int SCHEME_B_TLL_TLRB = PARAM_SHOW_TITLE_LL | PARAM_SHOW_TITLE_LR | PARAM_SHOW_BTN_R1;
    public static int SCHEME_B_TLLB = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_R1;
    public static int SCHEME_B_TLLBB = PARAM_SHOW_TITLE_LL | PARAM_SHOW_BTN_R1 | PARAM_SHOW_BTN_R2;


    public static int SCHEME_B_TLL_TLR = PARAM_SHOW_TITLE_LL | PARAM_SHOW_TITLE_LR;
    public static int SCHEME_B_TLU_TLD = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LD;
    public static int SCHEME_B_TLU_TLDB = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_R1;
    public static int SCHEME_B_TLU_TLDBB = PARAM_SHOW_TITLE_LU | PARAM_SHOW_TITLE_LD | PARAM_SHOW_BTN_R1 | PARAM_SHOW_BTN_R2;



    /**
     * Kept so init can reach the layout inflater service. The constructors assign it before
     * calling init.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * After init this refers to the bar itself, not to a child view.
     */
    public RelativeLayout rlHeaderBar;
    public Button btnHeaderRight1;
    public Button btnHeaderRight2;
    public Button btnHeaderRight3;

    public TextView tvHeaderTitleLL;
    public TextView tvHeaderTitleLR;
    public TextView tvHeaderTitleLU;
    public TextView tvHeaderTitleLD;

    public TextView tvHeaderTitleCL;
    public TextView tvHeaderTitleCR;
    public TextView tvHeaderTitleCU;
    public TextView tvHeaderTitleCD;
    public TextView tvHeaderTitleLUR;
    public ImageView ivPicBar;
    public ImageView ivTitle;
    public RelativeLayout rlBar;
    /**
     * mainTitle and subTitle always point at the TextViews that currently receive the stored title
     * texts. init starts them at LL and LR, and applyScheme repoints them.
     */
    public TextView mainTitle;
    public TextView subTitle;
    public RelativeLayout rlBack;
    public RelativeLayout rlBackGap;
    public RelativeLayout rlMore;
    public RelativeLayout rlTitleGap;
    public ImageView ivMore;
    public ImageView ivMoreRed;
    public ImageView ivMoreH;
    public RelativeLayout rlHeaderTitleLLAndImg;
    public TextView tvHeaderTitle;
    public ImageView ivArrow;
    public RelativeLayout rlNumHint;
    public TextView tvNumHint;


    /**
     * Texts are held here so they survive scheme changes. A null text is written to the views as
     * an empty string.
     */
    public CharSequence mainTitleText = null;
    public CharSequence subTitleText = null;


    public CommonHeaderBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Used when the bar is declared in an XML layout. As with the plain constructor, context must
     * be set before init runs.
     */
    public CommonHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns the root.
        // rlHeaderBar is therefore this bar, and the cast succeeds because the class extends
        // RelativeLayout.
        rlHeaderBar = (RelativeLayout) inflater.inflate(R.layout.common_header_bar, this);
        this.btnHeaderRight1 = (Button) rlHeaderBar.findViewById(R.id.btnHeaderRight1);
        this.btnHeaderRight2 = (Button) rlHeaderBar.findViewById(R.id.btnHeaderRight2);
        this.btnHeaderRight3 = (Button) rlHeaderBar.findViewById(R.id.btnHeaderRight3);
        this.tvHeaderTitleLL = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleLL);
        this.tvHeaderTitleLR = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleLR);
        this.tvHeaderTitleLU = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleLU);
        this.tvHeaderTitleLD = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleLD);
        this.tvHeaderTitleCL = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleCL);
        this.tvHeaderTitleCR = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleCR);
        this.tvHeaderTitleCU = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleCU);
        this.tvHeaderTitleCD = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleCD);
        this.tvHeaderTitleLUR = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitleLUR);
        this.ivPicBar = (ImageView) rlHeaderBar.findViewById(R.id.ivPicBar);
        this.ivTitle = (ImageView) rlHeaderBar.findViewById(R.id.ivTitle);
        // R.id.rlHeaderBar names a child inside the inflated layout. That child, not the bar
        // itself, receives the background setters below.
        this.rlBar = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlHeaderBar);
        this.mainTitle = this.tvHeaderTitleLL;
        this.subTitle = this.tvHeaderTitleLR;
        this.rlBack = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlBack);
        this.rlBackGap = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlBackGap);
        this.rlMore = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlMore);
        this.rlTitleGap = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlTitleGap);
        this.ivMore = (ImageView) rlHeaderBar.findViewById(R.id.ivMore);
        this.ivMoreRed = (ImageView) rlHeaderBar.findViewById(R.id.ivMoreRed);
        this.ivMoreH = (ImageView) rlHeaderBar.findViewById(R.id.ivMoreH);
        this.rlHeaderTitleLLAndImg = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlHeaderTitleLLAndImg);
        this.tvHeaderTitle = (TextView) rlHeaderBar.findViewById(R.id.tvHeaderTitle);
        this.ivArrow = (ImageView) rlHeaderBar.findViewById(R.id.ivArrow);
        this.rlNumHint = (RelativeLayout) rlHeaderBar.findViewById(R.id.rlNumHint);
        this.tvNumHint = (TextView) rlHeaderBar.findViewById(R.id.tvNumHint);
    }

    /**
     * Flags are tested in a fixed order, and each match overwrites mainTitle or subTitle. The last
     * match wins: main title priority is CU over CL over LU over LL, and subtitle priority is CD
     * over CR over LD over LR. Example: SCHEME_B_TLU_TLD makes LU the main title and LD the
     * subtitle. If no title flag matches, the pointer keeps its previous target even when that
     * view is now hidden.
     */
    public void applyScheme(int scheme) {
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LL)) {
            tvHeaderTitleLL.setVisibility(View.VISIBLE);
             mainTitle = tvHeaderTitleLL;
             // LL and LR share a row when both are shown, so LL is narrowed to 110dp. Alone it may
             // take up to 210dp.
             if (checkParam(scheme, PARAM_SHOW_TITLE_LR)) {
                 tvHeaderTitleLL.setMaxWidth(ViewUtils.dip2px(110f));
             } else {
                 tvHeaderTitleLL.setMaxWidth(ViewUtils.dip2px(210f));
             }
        } else {
            tvHeaderTitleLL.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LR)) {
            tvHeaderTitleLR.setVisibility(View.VISIBLE);
            subTitle = tvHeaderTitleLR;
        } else {
            tvHeaderTitleLR.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LU)) {
            tvHeaderTitleLU.setVisibility(View.VISIBLE);
            mainTitle = tvHeaderTitleLU;
        } else {
            tvHeaderTitleLU.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LD)) {
            tvHeaderTitleLD.setVisibility(View.VISIBLE);
            subTitle = tvHeaderTitleLD;
        } else {
            tvHeaderTitleLD.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_CL)) {
            tvHeaderTitleCL.setVisibility(View.VISIBLE);
            mainTitle = tvHeaderTitleCL;
        } else {
            tvHeaderTitleCL.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_CR)) {
            tvHeaderTitleCR.setVisibility(View.VISIBLE);
            subTitle = tvHeaderTitleCR;
        } else {
            tvHeaderTitleCR.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_CU)) {
            tvHeaderTitleCU.setVisibility(View.VISIBLE);
            mainTitle = tvHeaderTitleCU;
        } else {
            tvHeaderTitleCU.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_CD)) {
            tvHeaderTitleCD.setVisibility(View.VISIBLE);
            subTitle = tvHeaderTitleCD;
        } else {
            tvHeaderTitleCD.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_BTN_R1)) {
            btnHeaderRight1.setVisibility(View.VISIBLE);
        } else {
            btnHeaderRight1.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_BTN_R2)) {
            btnHeaderRight2.setVisibility(View.VISIBLE);
        } else {
            btnHeaderRight2.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_BTN_MORE)) {
            rlMore.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.VISIBLE);
            ivMoreRed.setVisibility(View.GONE);
            ivMoreH.setVisibility(View.GONE);
        } else if (this.checkParam(scheme, PARAM_SHOW_BTN_MORER)) {
            rlMore.setVisibility(View.VISIBLE);
            ivMoreRed.setVisibility(View.VISIBLE);
            ivMore.setVisibility(View.GONE);
            ivMoreH.setVisibility(View.GONE);
        } else {
            // Only the container is hidden here. The visibility of the three icons inside it is
            // left as it was.
            rlMore.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOP_PIC_LDB)) {
            ivPicBar.setVisibility(View.VISIBLE);
        } else {
            ivPicBar.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LUR)) {
            tvHeaderTitleLUR.setVisibility(View.VISIBLE);
        } else {
            tvHeaderTitleLUR.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LL_IMAGE)) {
            ivTitle.setVisibility(View.VISIBLE);
        } else {
            ivTitle.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_BTN_R3)) {
            btnHeaderRight3.setVisibility(View.VISIBLE);
        } else {
            btnHeaderRight3.setVisibility(View.GONE);
        }
        if (this.checkParam(scheme, PARAM_SHOW_TITLE_LL_AND_IMAGE)) {
            rlHeaderTitleLLAndImg.setVisibility(View.VISIBLE);
        } else {
            rlHeaderTitleLLAndImg.setVisibility(View.GONE);
        }

        // Copying the texts last means the views chosen by this call get the stored text. Views
        // that were main or sub title before keep their old text, though they may now be hidden.
        if (mainTitle != null) {
            mainTitle.setText(mainTitleText == null ? "" : mainTitleText);
        }
        if (subTitle != null) {
            subTitle.setText(subTitleText == null ? "" : subTitleText);
        }
    }

    /**
     * Resolves the string resource and delegates, so the resolved text is stored exactly as a
     * direct CharSequence call would store it.
     */
    public void setMainTitleText(int resource) {
        setMainTitleText(ViewUtils.getStringByResID(resource));
    }

    /**
     * Stores the text first so a later applyScheme can copy it into whichever view becomes the
     * main title.
     */
    public void setMainTitleText(CharSequence text) {
        mainTitleText = text;
        if (mainTitle != null) {
            mainTitle.setText(mainTitleText == null ? "" : mainTitleText);
        }
    }

    public void setSubTitleText(int resource) {
        setSubTitleText(ViewUtils.getStringByResID(resource));
    }
    public void setSubTitleText(CharSequence text) {
        subTitleText = text;
        if (subTitle != null) {
            subTitle.setText(subTitleText == null ? "" : subTitleText);
        }
    }
    /**
     * The anonymous listener holds a reference to the activity for as long as rlBack keeps it.
     */
    public void bindBackToFinish(final Activity activity) {
        rlBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Forces rlMore visible even if the current scheme hid it. A later applyScheme without a MORE
     * flag hides it again, but the listener stays attached.
     */
    public void bindMoreBtnClick(OnClickListener listener) {
        rlMore.setVisibility(View.VISIBLE);
        rlMore.setOnClickListener(listener);
    }

    public void setHeaderBarBackground(int resID) {
        rlBar.setBackgroundResource(resID);
    }

    /**
     * The argument is a color resource ID, resolved through getResources().getColor, not a packed
     * color value.
     */
    public void setHeaderBarBackgroundColor(int resID) {
        rlBar.setBackgroundColor(getResources().getColor(resID));
    }

    public void setMoreBtnImageSrc(int resID) {
        ivMore.setImageResource(resID);
    }

    /**
     * Sizes ivTitle to the drawable's intrinsic pixel size with a 16dp left margin, replacing its
     * layout params with LinearLayout ones. This does not make ivTitle visible;
     * PARAM_SHOW_TITLE_LL_IMAGE in a scheme does.
     */
    public void setTitleImage(int resID) {
        Drawable drawable = getResources().getDrawable(resID);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        params.leftMargin = ViewUtils.dip2px(16);
        ivTitle.setLayoutParams(params);
        ivTitle.setImageDrawable(drawable);
    }


    /**
     * True only when every bit of param is set in scheme. Example: 137216 & 2048 == 2048, so R2 is
     * on, while 137216 & 1 == 0, so LL is off.
     */
    private boolean checkParam(int scheme, int param) {
        return (scheme & param) == param;
    }



    /**
     * LayoutParams here resolves to RelativeLayout.LayoutParams, inherited as a nested type. Views
     * with null or other param types are left untouched. Each non-null argument is a margin in dp
     * converted by dip2px, and a null argument leaves that margin unchanged.
     */
    public void setBtnLayoutParams(View btn, Float right, Float left, Float top, Float bottom) {
        ViewGroup.LayoutParams params = btn.getLayoutParams();
        if (params == null || !(params instanceof LayoutParams)) {
            return;
        }
        if (right != null) {
            ((LayoutParams)params).rightMargin = ViewUtils.dip2px(right);
        }
        if (top != null) {
            ((LayoutParams)params).topMargin = ViewUtils.dip2px(top);
        }
        if (left != null) {
            ((LayoutParams)params).leftMargin = ViewUtils.dip2px(left);
        }
        if (bottom != null) {
            ((LayoutParams)params).bottomMargin = ViewUtils.dip2px(bottom);
        }
        // Setting the params back is what makes the changed margins take effect in the next
        // layout.
        btn.setLayoutParams(params);
    }

    public void hideArrow() {
        ivArrow.setVisibility(View.GONE);
    }

    /**
     * Texts are stored before the scheme is applied, so applyScheme writes them into the newly
     * chosen title views. None of the four schemes picked here carries a button or MORE bit, so
     * applyScheme hides both right buttons and rlMore. The button code after it runs later and can
     * show them again.
     */
    public void initHeaderBar(int showType, String title, String subtitle,Integer btnRight1Res,Integer btnRight2Res, boolean showMore) {
        this.setMainTitleText(title);
        this.setSubTitleText(subtitle);
        if (showType == SHOW_TYPE_CENTER) {
            // A non-empty subtitle selects a two-line scheme (upper and lower titles). An empty or
            // missing subtitle selects a single-line title.
            if (StringUtils.stringIsNotEmpty(subtitle)) {
                this.applyScheme(CommonHeaderBar.SCHEME_B_TCU_TCD);
            } else {
                this.applyScheme(CommonHeaderBar.SCHEME_B_TC);
            }
        } else if (showType == SHOW_TYPE_LEFT) {
            if (StringUtils.stringIsNotEmpty(subtitle)) {
                this.applyScheme(CommonHeaderBar.SCHEME_B_TLU_TLD);
            } else {
                this.applyScheme(CommonHeaderBar.SCHEME_B_TLL);
            }
        }
        if (btnRight1Res != null) {
            btnHeaderRight1.setVisibility(View.VISIBLE);
            btnHeaderRight1.setBackgroundResource(btnRight1Res);
            // The blue and gray backgrounds are treated as text buttons: 53.33 x 27.33dp with a
            // fixed label. Any other resource is treated as a 37.33dp square icon. Both variants
            // are pinned 13.33dp from the right edge and centered vertically.
            if (btnRight1Res != R.drawable.bg_btn_blue && btnRight1Res != R.drawable.bg_btn_gray) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dip2px(37.33f), ViewUtils.dip2px(37.33f));
                params.rightMargin = ViewUtils.dip2px(13.33f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                btnHeaderRight1.setLayoutParams(params);
            } else {
                // The label is set only in this branch; the icon branch leaves any earlier text on
                // the button.
                btnHeaderRight1.setText("确定");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dip2px(53.33f), ViewUtils.dip2px(27.33f));
                params.rightMargin = ViewUtils.dip2px(13.33f);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                btnHeaderRight1.setLayoutParams(params);
            }
        }
        // Unlike button 1, button 2 keeps its layout params from the layout file; only its
        // visibility and background change.
        if (btnRight2Res != null) {
            btnHeaderRight2.setVisibility(View.VISIBLE);
            btnHeaderRight2.setBackgroundResource(btnRight2Res);
        }
        // Only the icon is changed here. rlMore keeps whatever visibility the scheme or
        // bindMoreBtnClick gave it.
        if (showMore) {
            ivMore.setVisibility(VISIBLE);
        }

    }


    /**
     * Turns the given button into a cart icon with a label, then anchors the rlNumHint badge to
     * that button's top-left corner. It does this by adding ALIGN_TOP and ALIGN_LEFT rules for the
     * button's id to the badge's existing params. The badge's content and visibility are then set
     * by refreshUserCartSize.
     */
    public void showUserCart(Button imageView) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.ic_cart_s);
        imageView.setText(R.string.header_cart);
        CommonUIUtils.getUserCartSize();
        RelativeLayout.LayoutParams params = (LayoutParams) rlNumHint.getLayoutParams();
        params.addRule(ALIGN_TOP, imageView.getId());
        params.addRule(ALIGN_LEFT, imageView.getId());
        this.refreshUserCartSize();
    }
    /**
     * Safe to call again whenever the cart changes. Clerk users never see the badge. A null or
     * zero size also hides it. Any other size is shown, capped in text: 42 shows "42" and 150
     * shows "99+".
     */
    public void refreshUserCartSize() {
        if (CommonUIUtils.isClerk(MoUserService.getCurrentUser())) {
            rlNumHint.setVisibility(View.GONE);
            return;
        }
        Integer cartSize = CommonUIUtils.getUserCartSize();
        if (cartSize == null || cartSize == 0) {
            rlNumHint.setVisibility(View.GONE);
        } else {
            rlNumHint.setVisibility(View.VISIBLE);
            if (cartSize > 99) {
                tvNumHint.setText("99+");
            } else{
                tvNumHint.setText(cartSize.toString());
            }
        }
    }

}
