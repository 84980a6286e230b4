/*
 * Shows a swipeable, full-screen pager of images together with a page indicator, the edit time and
 * size of the note's image, and tab actions on that note. start() stores the configuration and the
 * PhotoDataBean in static fields and launches the activity; onCreate reads those statics with the
 * intent extras, so start() has to run first within the same process. Collect, reedit, playback
 * and delete act on the note identified by photoData.time, and share acts on the image path of the
 * current page. Delete asks for confirmation, removes the note's database rows and its image
 * folder and .note file, then opens Main1Activity.
 */
package com.gn.nazapad.view.pictureviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.activity.Main1Activity;
import com.gn.nazapad.activity.ReeditActivity;
import com.gn.nazapad.activity.RemoveActivity;
import com.gn.nazapad.greendao.dao.PageEntityDao;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ShareUtils;
import com.gn.nazapad.utils.ToastUtils;
import com.gn.nazapad.view.TabIndicator;
import com.gn.nazapad.view.TopTitleView;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "ImagePagerActivity";
    private static final String STATE_POSITION_KEY = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * These statics are written only by start() and are shared by every instance of the activity.
     */
    private static boolean showIndicator = true;
    private static ArrayList<String> imageUrls;
    private static PhotoDataBean photoData;

    private HackyViewPager viewPager;
    private int currentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail_pager);
        initViewPager(savedInstanceState);
        initTabs();
        initTitleView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved page number is read back in initViewPager, where it takes priority over the
        // index passed in the intent.
        outState.putInt(STATE_POSITION_KEY, viewPager.getCurrentItem());
    }

    /****************
     * titleView
     **********/
    private TopTitleView titleView;

    private void initTitleView() {
        titleView = (TopTitleView) findViewById(R.id.ttv);
        titleView.setOnViewClickListener(new TopTitleView.OnViewClickListener() {


            @Override
            public void onLeftClick() {

                finish();
            }

            @Override
            public void onRightClick() {
            }

        });

        titleView.setSbVisible(false);
    }


    /***************
     * ViewPager
     ************/
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> urls;

        public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A missing urls extra gives a count of 0, so the pager shows nothing instead of
            // failing.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PictureFragmentFactory.newInstance(urls.get(position).toString());
        }
    }

    private TextView indicatorText;

    private void initViewPager(Bundle savedInstanceState) {
        // With no index extra the pager opens at the first page.
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        currentIndex = pagerPosition;
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(adapter);

        indicatorText = (TextView) findViewById(R.id.indicator);
        // The text starts as page 1. The listener is attached before setCurrentItem below, so a
        // nonzero start index also updates it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorText.setText(text);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the second page shows as 2 of N.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);
            }

        });

        // On recreation the saved page replaces the intent index, and currentIndex follows it so
        // the bottom info refers to that page.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION_KEY);
            currentIndex = pagerPosition;
        }

        viewPager.setCurrentItem(pagerPosition);
        indicatorText.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        // Needs photoData, and for local images imageUrls, both set by start() before launch.
        initBottomInfo();
    }

    private TextView modifyTimeText;
    private TextView fileSizeText;
    private View partingLineBottom;
    private LinearLayout bottomInfoLayout;

    /**
     * Runs once during onCreate for the page at currentIndex; the page change listener does not
     * refresh it when the user swipes.
     */
    private void initBottomInfo() {
        File imageFile;
        SimpleDateFormat simpleDateFormat;


        modifyTimeText = (TextView) findViewById(R.id.tv_modifytime);
        fileSizeText = (TextView) findViewById(R.id.tv_filesize);
        partingLineBottom = findViewById(R.id.view_parting_line_bottom);
        bottomInfoLayout = (LinearLayout) findViewById(R.id.ll_note_detail_bottom_item);
        String modifyTimeTextInfo;
        String fileSize;
        // Cloud notes take their time and size from photoData and hide the bottom action bar;
        // local notes read them from the image file and show it.
        if (photoData.isCloudStorage()) {
            simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.year_day_format));
            String time = photoData.getTime();
            // The stored time string is parsed as epoch milliseconds; a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            modifyTimeTextInfo = simpleDateFormat.format(new Date(Long.parseLong(time)));
            BigDecimal size = new BigDecimal(photoData.getFileSize());
            // Dividing by 1000 always terminates, so no rounding mode is needed there; setScale
            // then truncates to two decimals, so 123456 becomes 123.45KB.
            size = size.divide(new BigDecimal(1000)).setScale(2, BigDecimal.ROUND_DOWN);
            fileSize = size + "KB";
            bottomInfoLayout.setVisibility(View.GONE);
            partingLineBottom.setVisibility(View.GONE);
        } else {
            // The file is looked up by currentIndex in the static list, which holds the same list
            // that start() put in the intent.
            imageFile = new File(imageUrls.get(currentIndex));
            simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.year_day_format));
            modifyTimeTextInfo = simpleDateFormat.format(new Date(imageFile.lastModified()));
            fileSize = FileUtils.formatFileSize(imageFile);
            bottomInfoLayout.setVisibility(View.VISIBLE);
            partingLineBottom.setVisibility(View.VISIBLE);
        }
        modifyTimeText.setText(ResourceUtils.getString(R.string.jn_edittime) + modifyTimeTextInfo);
        fileSizeText.setText(ResourceUtils.getString(R.string.jn_filesize) + fileSize);
    }

    /*********
     * tabs
     **************************/
    TabIndicator tabReedit, tabPlayback, tabCollect, tabShare, tabDeleteNote;
    ArrayList<TabIndicator> tabs;

    private void initTabs() {
        tabReedit = (TabIndicator) findViewById(R.id.tab_reedit);
        tabPlayback = (TabIndicator) findViewById(R.id.tab_playback);
        tabCollect = (TabIndicator) findViewById(R.id.tab_collect);
        tabShare = (TabIndicator) findViewById(R.id.tab_share);
        tabDeleteNote = (TabIndicator) findViewById(R.id.tab_deletnote);
        // The order of this list does not matter; selectTab only compares each element with the
        // tab passed in.
        tabs = new ArrayList<>(Arrays.asList(tabReedit,
                tabPlayback,
                tabCollect,
                tabShare,
                tabDeleteNote));
    }

    /**
     * Turns focus on for the entry equal to tab and off for every other one; a tab not in the list
     * leaves all of them unfocused.
     */
    private void selectTab(TabIndicator tab) {
        for (TabIndicator item : tabs) {
            if (!item.equals(tab)) {
                item.setCurrentFocus(false);
            } else {
                item.setCurrentFocus(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_reedit:
                selectTab(tabReedit);
                openReedit();
                break;
            case R.id.tab_playback:
                selectTab(tabPlayback);
                openPlayback();
                break;
            case R.id.tab_collect:
                selectTab(tabCollect);
                toggleCollect(photoData);
                break;
            case R.id.tab_share:
                selectTab(tabShare);
                // Shares the path of the page currently shown, read from the static list, not from
                // photoData.
                ShareUtils.shareImage(this, imageUrls.get(viewPager.getCurrentItem()));
                break;
            case R.id.tab_deletnote:
                selectTab(tabDeleteNote);
                showDeleteDialog();
                break;
            // Opens the same confirmation as the delete tab but leaves tab focus unchanged.
            case R.id.iv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义的入口,简单设置一下就可以了
     */
    public static void start(Context context, PictureConfig config, PhotoDataBean photo) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // The static fields of PictureConfig are copied both into the intent and into static
        // fields here and in PictureFragmentFactory and PictureViewerSettings, which the fragments
        // and this activity read later.
        intent.putExtra(EXTRA_IMAGE_URLS, PictureConfig.imageUrls);
        intent.putExtra(EXTRA_IMAGE_INDEX, PictureConfig.position);
        PictureFragmentFactory.errorImage = PictureConfig.errorImage;
        PictureFragmentFactory.enableDownload = PictureConfig.enableDownload;
        showIndicator = PictureConfig.showIndicator;
        PictureViewerSettings.dirName = PictureConfig.dirName;
        imageUrls = PictureConfig.imageUrls;
        photoData = photo;
        context.startActivity(intent);
    }

    private void openReedit() {
        Intent reedit = new Intent(ImagePagerActivity.this, ReeditActivity.class);
        // The note time is passed under the key "jn_note_time", which the started activity reads
        // to find the note.
        reedit.putExtra("jn_note_time", photoData.time);
        startActivity(reedit);
    }

    private void openPlayback() {
        Intent playback = new Intent(ImagePagerActivity.this, RemoveActivity.class);
        playback.putExtra("jn_note_time", photoData.time);
        playback.putExtra("imgurl", photoData.pathOrdate.toString());
        startActivity(playback);
    }

    private void deleteNote() {
        // Deletes every PageEntity whose Time equals this note's time, so duplicates with the same
        // time are removed together.
        List<PageEntity> list = IApplication.pageEntityDao.queryBuilder()
                .where(PageEntityDao.Properties.Time.eq(photoData.getTime())).build().list();
        for (PageEntity it : list) {
            IApplication.pageEntityDao.delete(it);
        }

        // Both paths are plain concatenations of the directory string and the note time, with
        // ".note" appended for the note file.
        String imageFolder = AppUtils.getImageDir() + photoData.getTime();
        String noteFile = AppUtils.getNoteDir() + photoData.getTime() + ".note";
        FileUtils.deleteFile(imageFolder);
        FileUtils.deleteFile(noteFile);

        // Opens Main1Activity after deletion; this activity is not finished here.
        startActivity(new Intent(ImagePagerActivity.this,Main1Activity.class));
    }

    private void showDeleteDialog() {
        com.zhl.cbdialog.CBDialogBuilder cbDialogBuilder = new com.zhl.cbdialog.CBDialogBuilder(ImagePagerActivity.this);
        cbDialogBuilder
                .setTouchOutSideCancelable(true)
                .setCancelable(true)
                .c(false)
                .setTitle("")
                .o(2)
                .setMessageTextSize(20)
                .setMessage(getResources().getString(R.string.jn_ifdeletenote))
                .setMessageTextColor(ResourceUtils.getColor(R.color.black))
                .setCancelButtonText(getResources().getString(R.string.jn_tip_yno))
                .setConfirmButtonText(getResources().getString(R.string.jn_tip_yes));

        cbDialogBuilder.setButtonClickListener(true, new com.zhl.cbdialog.CBDialogBuilder.onDialogbtnClickListener() {
            @Override
            public void onDialogbtnClick(Context context, Dialog dialog, int result) {
                // Any other result closes the dialog without deleting.
                if (result == 1) {
                    //确定按钮
                    deleteNote();
                }
            }
        }).setDialogAnimation(10).create().show();
    }

    private void toggleCollect(PhotoDataBean photoData) {
        // Expects a stored page for this time, since the result is used without a null check.
        PageEntity note = DatabaseUtils.getOneOfPage(photoData.getTime());

        boolean collect = note.isCollect();

        note.setCollect(!collect);
        IApplication.pageEntityDao.update(note);
        // The message is chosen from the value before flipping: a note that was collected becomes
        // uncollected and shows the cancel message.
        ToastUtils.showToastInContext(this, collect ?
                ResourceUtils.getResources().getString(R.string.jn_collectccancel)
                : ResourceUtils.getResources().getString(R.string.jn_collectsuccess));
    }
}
