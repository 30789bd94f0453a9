/*
 * Binds the reader screen's views once, in the constructor, and keeps them in public fields for
 * other code to use. bindViews looks up most ids from the root view. Some children are found
 * inside a parent that was bound earlier: the night-mode row, the page-turn mode panel and the
 * font manager panel. Several results go only into locals and are not kept. The loading bar is
 * hidden right away when the global config's loading-shown optimization flag is on. The holder
 * keeps no other state and only exposes the bound views.
 */
package com.zennora.reader.localBook.reader;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.novel.reader.lian.R;
import com.zennora.reader.application.GlobalConfigManager;
import com.zennora.reader.view.ReadView;

/**
 * Filename: com.zennora.reader.localBook.reader.ReadMenuHolder
 * Desc: 阅读器菜单
 */
public class ReadMenuHolder {

    /**
     * Top bar that holds the back and bookmark buttons bound below.
     */
    public Toolbar toolbar;
    //顶部返回按钮
    public ImageView finishButton;
    //顶部书签按钮
    public ImageView bookmarkButton;
    //阅读展示控件
    public ReadView readView;
    //菜单布局
    public LinearLayout bottomMenu;
    //进度条
    public SeekBar chapterSeekBar;
    //夜间模式
    public ViewGroup nightModeLayout;
    /**
     * Found inside nightModeLayout rather than the root, so it depends on that parent being bound
     * first.
     */
    public TextView nightModeText;
    public ImageView nightModeIcon;
    //更多设置
    public LinearLayout settingPanel;
    //改编暗色按钮
    public ImageView brightnessDecreaseButton;
    //调节亮度的seekbar
    public SeekBar brightnessSeekBar;
    //改变量亮色按钮
    public ImageView brightnessIncreaseButton;
    //系统亮度横线渐变
    public View systemBrightLine;
    //系统亮度文字区域
    public CheckedTextView systemBrightnessCheck;
    /**
     * Label that sits next to systemBrightnessCheck in the system-brightness area.
     */
    public TextView systemBrightnessText;
    //背景切换
    public View backgroundLayout;
    /**
     * Six background swatches inside backgroundLayout, bound one id each.
     */
    public ImageView background1,background2,background3,background4,background5,background6;
    //字体大小减小
    public ImageView fontDecreaseButton;
    /**
     * Shows the current font size next to fontSizeSeekBar.
     */
    public TextView fontSizeText;
    //字体大小调节
    public SeekBar fontSizeSeekBar;
    //字体大小增加
    public ImageView fontIncreaseButton;
    //护眼
    public LinearLayout protectEyeButton;
    //翻页方式设置
    public LinearLayout pageModelLayout;
    
    //字体样式图标
    public ImageView fontCoverImage;
    /**
     * Name of the selected font, shown with fontCoverImage.
     */
    public TextView fontNameText;
    //常用字体管理选择
    public ViewGroup fontPanel;
    /**
     * Both fontBackIcon and fontList are looked up inside fontPanel, not the root.
     */
    public View fontBackIcon;
    public RecyclerView fontList;
    //字体样式列表
    public ViewGroup fontLayout;
    //撤销上一步切换
    public LinearLayout chapterTipLayout;
    /**
     * Text of the tip shown in chapterTipLayout.
     */
    public TextView chapterTipText;
    //加载进度
    public ProgressBar loadingView;

    //书籍内主题选择框记录
    public View themeLayout;
    /**
     * Four theme choices inside themeLayout.
     */
    public TextView bookTheme1, bookTheme2, bookTheme3, bookTheme4;

    //关闭
    public FrameLayout menuLayout;
    /**
     * Bound from the same root as menuLayout.
     */
    public View pullIndicator;

    /**
     * Views are bound as soon as the holder is built, so every field is set or null before any
     * other call.
     */
    public ReadMenuHolder(View layoutView) {
        bindViews(layoutView);
    }

    /**
     * A top-level id missing from rootView leaves its field null. The lookups chained through
     * nightModeLayout, pageModelLayout and fontPanel throw NullPointerException if that
     * parent is not found first.
     */
    public void bindViews(View rootView) {
        RelativeLayout readView = rootView.findViewById(R.id.reader);
        menuLayout = rootView.findViewById(R.id.layout_close_read);
        pullIndicator = rootView.findViewById(R.id.v_close_bg);
        // The qualifier is needed because the local readView above holds the R.id.reader layout,
        // not the ReadView field.
        this.readView = rootView.findViewById(R.id.readView);

        toolbar = rootView.findViewById(R.id.toolbar);
        finishButton = rootView.findViewById(R.id.iv_finish);
        bookmarkButton = rootView.findViewById(R.id.iv_bookmark);

        // This id comes from a different R class than the other lookups.
        bottomMenu = rootView.findViewById(com.zalroro.ad.yzz.R.id.bottom);
        TextView prevChapter = rootView.findViewById(R.id.prev_chapter);
        chapterSeekBar = rootView.findViewById(R.id.chapter_progress);
        TextView nextChapter = rootView.findViewById(R.id.next_chapter);
        ViewGroup chapterList = rootView.findViewById(R.id.chapter_list);

        nightModeLayout = rootView.findViewById(R.id.night_mode);
        // Scoped lookup: a missing night_mode layout makes this line throw.
        nightModeText = nightModeLayout.findViewById(R.id.tv_night_mode);
        nightModeIcon = nightModeLayout.findViewById(R.id.iv_night_mode);

        ViewGroup distributed = rootView.findViewById(R.id.more_setting);
        settingPanel = rootView.findViewById(R.id.more_setting_layout);
        brightnessDecreaseButton = rootView.findViewById(R.id.bright_dark);
        brightnessSeekBar = rootView.findViewById(R.id.bright_seekbar);
        brightnessIncreaseButton = rootView.findViewById(R.id.bright_light);
        systemBrightLine = rootView.findViewById(R.id.system_bright_line);
        RelativeLayout systemBrightLayout = rootView.findViewById(R.id.bright_system);
        systemBrightnessCheck = rootView.findViewById(R.id.system_bright_checkview);
        systemBrightnessText = rootView.findViewById(R.id.system_bright_tv);

        backgroundLayout = rootView.findViewById(R.id.backgroundGroup);
        background1 = rootView.findViewById(R.id.background_1);
        background2 = rootView.findViewById(R.id.background_2);
        background3 = rootView.findViewById(R.id.background_3);
        background4 = rootView.findViewById(R.id.background_4);
        background5 = rootView.findViewById(R.id.background_5);
        background6 = rootView.findViewById(R.id.background_6);

        fontDecreaseButton = rootView.findViewById(R.id.iv_decrement_font_size);
        fontSizeText = rootView.findViewById(R.id.tv_font_size);
        fontSizeSeekBar = rootView.findViewById(R.id.font_seekbar);
        fontIncreaseButton = rootView.findViewById(R.id.iv_increment_font_size);

        LinearLayout ns = rootView.findViewById(R.id.tv_protect_page_mode);
        protectEyeButton = rootView.findViewById(R.id.tv_protect_eye_mode);
        LinearLayout more = rootView.findViewById(R.id.tv_more);
        pageModelLayout = rootView.findViewById(R.id.ly_page_model);
        // All of the page-model lookups that follow are scoped to pageModelLayout, so ids with the
        // same name elsewhere in the root are not matched.
        ImageView modelBack = pageModelLayout.findViewById(R.id.iv_back);
        RelativeLayout modelNone = pageModelLayout.findViewById(R.id.ly_none);
        TextView modelNoneText = pageModelLayout.findViewById(R.id.tv_none);
        ImageView modelNoneIcon = pageModelLayout.findViewById(R.id.iv_none);
        RelativeLayout modelSimulation = pageModelLayout.findViewById(R.id.ly_simulation);
        TextView modelSimulationText = pageModelLayout.findViewById(R.id.tv_simulation);
        ImageView modelSimulationIcon = pageModelLayout.findViewById(R.id.iv_simulation);
        RelativeLayout modelCover = pageModelLayout.findViewById(R.id.ly_cover1);
        TextView modelCoverNoneText = pageModelLayout.findViewById(R.id.tv_cover1);
        ImageView modelCoverNoneIcon = pageModelLayout.findViewById(R.id.iv_cover1);
        RelativeLayout modelSlide = pageModelLayout.findViewById(R.id.ly_slide);
        TextView modelSlideText = pageModelLayout.findViewById(R.id.tv_slide);
        ImageView modelSlideIcon = pageModelLayout.findViewById(R.id.iv_slide);
        RelativeLayout modelAutoCover = pageModelLayout.findViewById(R.id.ly_up_down_cover);
        TextView modelAutoCoverText = pageModelLayout.findViewById(R.id.tv_up_down_cover);
        ImageView modelAutoCoverIcon = pageModelLayout.findViewById(R.id.iv_up_down_cover);
        RelativeLayout modelAutoSlide = pageModelLayout.findViewById(R.id.ly_up_down_slide);
        TextView modelAutoSlideText = pageModelLayout.findViewById(R.id.tv_up_down_slide);
        ImageView modelAutoSlideIcon = pageModelLayout.findViewById(R.id.iv_up_down_slide);

        //字体样式
        fontNameText = rootView.findViewById(R.id.tv_font_style);
        fontCoverImage = rootView.findViewById(R.id.Iv_font_style);
        fontPanel = rootView.findViewById(R.id.layout_font_manager);
        // The back icon and the list are searched only inside the font manager panel.
        fontBackIcon = fontPanel.findViewById(R.id.iv_back_font_select);
        fontList = fontPanel.findViewById(R.id.rv_font_list);
        fontLayout = rootView.findViewById(R.id.rl_font_select);
        //步骤撤回
        chapterTipLayout = rootView.findViewById(R.id.layout_chapter_step_tips);
        ImageView chapterStepTipsIcon = rootView.findViewById(R.id.iv_revoke);
        chapterTipText = rootView.findViewById(R.id.tv_step_chapter_tips);
        loadingView = rootView.findViewById(R.id.pb_load);
        // With the optimization flag on, the progress bar starts hidden, and any later display has
        // to set it visible again.
        if (GlobalConfigManager.getInstance().getConfig().isLoadingShownOptimize()) {
            loadingView.setVisibility(View.GONE);
        }

        // Theme group and its four options are looked up from the root.
        themeLayout = rootView.findViewById(R.id.book_theme_group);
        bookTheme1 = rootView.findViewById(R.id.book_theme_1);
        bookTheme2 = rootView.findViewById(R.id.book_theme_2);
        bookTheme3 = rootView.findViewById(R.id.book_theme_3);
        bookTheme4 = rootView.findViewById(R.id.book_theme_4);
    }

}
