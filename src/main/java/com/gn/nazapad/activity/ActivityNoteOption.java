/*
 * Lists notes from local storage or from the cloud server and applies one batch operation to the
 * rows the user selects: delete, share, combine, search, download or export. initView reads the
 * operation and source from the intent into static fields, and every later branch reads those
 * fields. onResume then loads the list into photoList, with a date header row before the first
 * note of each day. The indices of the selected rows live in IApplication.selectedPositions and
 * point into photoList, headers included. Combining draws the merged strokes on a worker thread
 * while countdown dialogs poll shared boolean flags to save the result.
 */
package com.gn.nazapad.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gn.nazapad.IApplication;
import com.gn.nazapad.ItemClickListener;
import com.gn.nazapad.PhotoAdapter;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.bean.FileBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.view.LoginActivity;
import com.gn.nazapad.activity.adapter.LoadMoreAdapter;
import com.gn.nazapad.listener.EndlessScrollListener;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.network.ApiService;
import com.gn.nazapad.network.ApiSubscriber;
import com.gn.nazapad.network.ErrorHandler;
import com.gn.nazapad.network.ResultObserver;
import com.gn.nazapad.SpaceItemDecoration;
import com.gn.nazapad.entity.AirNoteDownLoadBean;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.ToastUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.ShareUtils;
import com.gn.nazapad.utils.RxRequest;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.CustomDialog;
import com.gn.nazapad.view.DialogBuilder;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.SearchEditText;
import com.gn.nazapad.view.StateButton;
import com.gn.nazapad.view.TopTitleView;
import com.gn.nazapad.view.pictureviewer.ImagePagerActivity;
import com.gn.nazapad.view.pictureviewer.PictureConfig;
import com.google.gson.JsonSyntaxException;
import com.zhl.cbdialog.CBDialogBuilder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import home.key.watcher.HomeKeyListener;
import home.key.watcher.HomeKeyWatcher;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityNoteOption extends BaseActivity implements View.OnClickListener  {

    /**
     * Intent extra key whose value is one of the OP_ constants below; that value sets the top-bar
     * title, which views are shown and what the right-hand top button does.
     */
    public static String EXTRA_OPERATION = "operation";
    public static String OP_SEARCH = "search";
    public static String OP_DELETE = "delete";
    public static String OP_DOWNLOAD = "download";
    public static String OP_COMBINE = "combine";
    public static String OP_SHARE = "share";
    public static String OP_EXPORT = "export";

    /**
     * Intent extra key for the list source; FROM_AIR pages notes from the server, and any other
     * value makes reloadNotes read local files.
     */
    public static String EXTRA_FROM = "from";
    public static String FROM_LOCAL = "local";
    public static String FROM_AIR = "air";

    private Context context;
    private MySurface1View drawSurface;
    /**
     * Static field, set by readIntentExtras each time the activity starts and read by the
     * anonymous listeners; onResume calls equals on it, so the operation extra must be present.
     */
    public static String operationType;
    /**
     * Title string resource for each operation, shown on the top bar's right button; a key missing
     * from this map gives null from get.
     */
    public static final Map<String, Integer> operationTitles=new HashMap(){
        {
            put(OP_DELETE, R.string.jn_edit_deletenote);
            put(OP_SHARE,R.string.jn_share);
            put(OP_COMBINE,R.string.jn_combine);
            put(OP_SEARCH,R.string.jn_search);
            put(OP_DOWNLOAD,R.string.jn_piliangdownload);
            put(OP_EXPORT,R.string.jn_exportair);
        }};
    private TopTitleView topTitle;

    private PhotoAdapter photoAdapter;
    private LoadMoreAdapter noteAdapter;

    /**
     * Cloud FileBeans keyed by image URL, filled by cacheFileBeans after each page response and
     * read by getSelectedFileBeans; this class never removes entries, so they build up across
     * pages and refreshes.
     */
    private HashMap<String, FileBean> fileBeanByUrl = new HashMap<>();

    /**
     * Strokes of both notes being combined, written on the combineStrokes worker thread and stored
     * in the database later by insertMergedNote.
     */
    private List<List<PointEntity>> mergedStrokes;
    public static String fromSource;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TagFlowLayout tagLayout;
    private SearchEditText searchEditText;
    private StateButton searchButton;
    private LinearLayout searchTipLayout;
    private HomeKeyListener homeKeyListener;
    /**
     * Set true by the insertMergedNote thread once the merged image and database row are written;
     * saveCombinedNote's ticks watch it to close the dialog.
     */
    boolean combineSaved;
    /**
     * False while combineStrokes is drawing and true once it is done; saveCombinedNote waits for
     * it before saving the canvas.
     */
    boolean combineReady;
    private BroadcastReceiver receiver;

    /**
     * Rows for photoAdapter: type 1 rows are date headers and type 0 rows are notes, so selection
     * indices count header rows too.
     */
    public ArrayList<PhotoDataBean> photoList = new ArrayList<>();
    /**
     * Makes sure the repeating countdown tick calls insertMergedNote only once per save.
     */
    private boolean saveDone;

    /**
     * Zero-based page index sent to the server; load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    /**
     * True while a load-more request is running; it makes showFileBeanList append rows instead of
     * replacing them and controls how failures roll back.
     */
    private boolean loadingMore = false;
    /**
     * Most recent non-null page from the server, also replaced by the upload response; the
     * download button needs it to be non-empty.
     */
    ArrayList<FileBean> resultFiles;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_option;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        // Global edit flag; onResume sets it again for each operation, and search mode turns it
        // off.
        IApplication.isEditMode = true;

        // Order matters: the extras must be read first because every later init step branches on
        // operationType or fromSource, and initTopTitle must assign topTitle before
        // updateSearchVisibility hides it.
        readIntentExtras();
        initTopTitle();
        updateSearchVisibility();
        initRecyclerView();
        registerHomeKeyListener();
        initSearchView();
        initSearchTags();
        initDrawSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any search text left over. Every list except search is then reloaded from its
        // source, while search mode starts from an empty field with edit mode off.
        searchEditText.setText("");
        if (!operationType.equals(OP_SEARCH)) {
            IApplication.isEditMode = true;
            reloadNotes();
        } else {
            IApplication.isEditMode = false;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * An extra missing from the intent leaves its static field null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        operationType = intent.getStringExtra(EXTRA_OPERATION);
        fromSource = intent.getStringExtra(EXTRA_FROM);
    }

    private void initTopTitle() {
        topTitle = findViewById(R.id.ttv);
        topTitle.setOnViewClickListener(new TopTitleView.OnViewClickListener() {
            @Override
            public void onLeftClick() {
                // Also clears the global selection so stale indices do not reach the next screen
                // that reads it.
                finish();
                IApplication.selectedPositions.clear();
            }

            @Override
            public void onRightClick() {
                // Only delete, download and export check for a selection here; share passes the
                // whole photoList, and combine is sent through handler message 0 so combineNotes
                // runs from the main-thread queue.
                if (OP_DELETE.equals(operationType)) {
                    if (IApplication.selectedPositions.size() == 0) {
                        ToastUtils.showToastRes(R.string.please_select_the_notes_you_want_to_delete);
                    } else {
                        showDeleteConfirmDialog();
                    }
                } else if (OP_SHARE.equals(operationType)) {
                    ShareUtils.shareFiles(ActivityNoteOption.this,photoList);
                } else if (OP_COMBINE.equals(operationType)) {
                    handler.sendEmptyMessage(0);
                } else if (OP_SEARCH.equals(operationType)) {

                } else if (OP_DOWNLOAD.equals(operationType)) {
                    if (IApplication.selectedPositions.size() <= 0) {
                        ToastUtils.showToastRes(R.string.jn_nochoice_note);
                    } else {
                        // Download needs a loaded cloud page. The queue is built on a worker
                        // thread, and downloadNextAirNote then fetches the items one after
                        // another, each success starting the next.
                        if (resultFiles!=null && resultFiles.size()>0) {
                            showLoading();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadQueue=buildDownloadItems(getSelectedFileBeans());
                                    //依次下载
                                    downloadNextAirNote();
                                }
                            }).start();

                            // Hides the checkboxes at once while the downloads continue;
                            // selectedPositions is cleared only when the last item succeeds.
                            updateItemState(false, false);

                        } else {
                            ToastUtils.showToastRes(R.string.jn_no_data);
                        }
                    }
                } else if (OP_EXPORT.equals(operationType)) {
                    exportNotes();
                }
            }
        });
        topTitle.setSbText(operationTitles.get(operationType));
    }

    /**
     * Confirmation dialog in which button id 1 is confirm and every other id does nothing here.
     * For local notes it deletes the files and database rows and then shows a short progress
     * dialog whose button reloads the list; for cloud notes it sends the selected IDs to the
     * server, which reloads page 0 on success.
     */
    private void showDeleteConfirmDialog() {
        new CBDialogBuilder(this)
                .setTouchOutSideCancelable(true)
                .setCancelable(true)
                .c(false)
                .setTitle("")
                .o(2)
                .setMessageTextSize(20)
                .setMessage(R.string.jn_ifdeletenote)
                .setMessageTextColor(ResourceUtils.getColor(R.color.black))
                .setCancelButtonText(ResourceUtils.getString(R.string.jn_tip_yno))
                .setConfirmButtonText(ResourceUtils.getString(R.string.jn_tip_yes))
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int buttonId) {
                        if (buttonId == 1) {
                            if (FROM_LOCAL.equals(fromSource)) {
                                deleteSelectedNotes();
                                showProgressDialog();
                            }else if (FROM_AIR.equals(fromSource)) {
                                deleteSelectedOnAir();
                            }
                        }
                    }
                })
                .setDialogAnimation(10)
                .create()
                .show();
    }

    /**
     * Search mode shows the search field and tip row and hides the top bar and drawing surface;
     * every other mode does the reverse.
     */
    private void updateSearchVisibility() {
        if (OP_SEARCH.equals(operationType)) {
            findViewById(R.id.ll_searchview).setVisibility(View.VISIBLE);
            topTitle.setVisibility(View.GONE);
            findViewById(R.id.ll_searchtip).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_surfaceview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_searchview).setVisibility(View.GONE);
            findViewById(R.id.ll_searchtip).setVisibility(View.GONE);
            findViewById(R.id.rl_surfaceview).setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        //通过适配器将数据显示在recycle中
        photoAdapter = new PhotoAdapter(photoList, handler,operationType,context);
        recyclerView = this.findViewById(R.id.recycleview);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.progressbar_refresh_head_color));

        //设置布局管理器
        if (IApplication.gridMode) {
            recyclerView.setLayoutManager(new GridLayoutManager(this,2)); // 纵向2列
            recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        }
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));    // 纵向
            recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        }

        // LoadMoreAdapter wraps photoAdapter and adds a footer row whose state shows loading, idle
        // or end of list.
        noteAdapter = new LoadMoreAdapter(photoAdapter);

        //设置适配器
        recyclerView.setAdapter(noteAdapter);

        // Only cloud lists get pull-to-refresh and the load-more footer; local lists are always
        // loaded in full.
        if (FROM_LOCAL.equals(fromSource)) {
            refreshLayout.setEnabled(false);
            noteAdapter.setFooterVisible(false);
        } else if (FROM_AIR.equals(fromSource)) {
            refreshLayout.setEnabled(true);
            noteAdapter.setFooterVisible(true);
        }
        // Pull-to-refresh starts again from page 0 with 10 rows per page, and the response
        // replaces the whole list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                pageSize = 10;
                loadingMore = false;
                refreshLayout.setRefreshing(true);
                loadAirNotes();

            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Only a cloud list pages. A load-more is skipped while a refresh is running, so a
                // page increment cannot mix with a reload of page 0.
                if (!FROM_AIR.equals(fromSource) || refreshLayout.isRefreshing())
                    return;
                // If this page fails, loadAirNotes lowers pageNo again, so the same page is asked
                // for on the next scroll.
                pageNo++;
                loadingMore = true;
                noteAdapter.setFooterState(noteAdapter.stateLoading);
                loadAirNotes();
            }
        });

        // Only a tap on a row does anything: it opens the image viewer and clears the search field
        // and keyboard.
        photoAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openImageViewer(position);
                clearSearchFocus();
            }

            @Override
            public void onNameClick(View view, int position) {

            }

            @Override
            public void onCollectClick(View view, int position) {

            }

            @Override
            public void onSelectClick(View view, int position) {

            }
        });
    }

    /**
     * Cloud reloads always start again from page 0 as a full replacement; every other source
     * rebuilds from local files.
     */
    private void reloadNotes() {
        if (FROM_AIR.equals(fromSource)) {//云端
            pageNo = 0;
            loadingMore = false;
            loadAirNotes();
        } else {
            loadLocalNotes();
        }
    }

    /**
     * Sends pageNo and pageSize with the user's token; if no one is logged in, nothing happens and
     * no spinner starts. bindLifecycle ties the response to the activity, and it is handled on the
     * main thread.
     */
    private void loadAirNotes() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            String authorization = userManager.getUser().getToken();
            // A full reload shows the pull spinner, while a load-more shows the footer's loading
            // state instead.
            if (!loadingMore) {
                refreshLayout.setRefreshing(true);
            }
            Map<String, Object> pageParams=new HashMap<>();
            pageParams.put("pageNo",pageNo);
            pageParams.put("pageSize",pageSize);
            ApiClient.create().getApiService().getAllNote(authorization,pageParams)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResultBean<ArrayList<FileBean>>>bindLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<ResultBean<ArrayList<FileBean>>>() {
                        @Override
                        protected void handleSuccess(ResultBean<ArrayList<FileBean>> resultBean) {
                            // Three outcomes: data is shown, appended or replacing the list; null
                            // data on a later page sets the footer to end; null data on page 0
                            // empties the list. In both null cases resultFiles keeps the previous
                            // page, and that page is cached again.
                            if (resultBean.getResultData() != null) {
                                resultFiles = resultBean.getResultData();
                                showFileBeanList(resultFiles);
                            } else if (resultBean.getResultData()==null && pageNo>0) {
                                noteAdapter.setFooterState(noteAdapter.stateEnd);
                            } else {
                                photoList.clear();
                                refreshLayout.setRefreshing(false);
                                refreshAdapter();
                            }
                            cacheFileBeans(resultFiles);
                        }

                        @Override
                        protected void handleFailure(ResultBean<ArrayList<FileBean>> resultBean) {
                            // A failed load-more lowers pageNo and resets the footer so scrolling
                            // can retry; a failed full reload empties the list and stops the
                            // spinner.
                            if (loadingMore) {
                                pageNo--;
                                noteAdapter.setFooterState(noteAdapter.stateIdle);
                            } else {
                                photoList.clear();
                                refreshLayout.setRefreshing(false);
                            }
                            refreshAdapter();
                            ErrorHandler.handleErrorCode(resultBean.getStatus());
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (loadingMore) {
                                pageNo--;
                                noteAdapter.setFooterState(noteAdapter.stateIdle);
                            } else {
                                photoList.clear();
                                refreshLayout.setRefreshing(false);
                            }
                            refreshAdapter();
                            // A JSON parse error on the response is treated as an expired session,
                            // so the user is logged out and sent to the login screen.
                            if (e instanceof JsonSyntaxException) {
                                logoutAndGoToLogin();
                            }
                        }
                    });
        }

    }

    /**
     * Logs the user out and starts the login screen without finishing this activity, so it stays
     * on the back stack.
     */
    private void logoutAndGoToLogin() {
        UserManager userManager = UserManager.getInstance();
        userManager.logout();
        Toast.makeText(context, R.string.jn_been_logout, Toast.LENGTH_SHORT).show();
        //跳转登陆页
        Intent intent = new Intent(ActivityNoteOption.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Each file in the image folder is named by a millisecond timestamp that is also the key of
     * its PageEntity; files without an entity are skipped. Files are sorted with
     * Main1Activity.FileComparator, and a yyyy.MM.dd header row is added the first time each date
     * appears.
     */
    private void loadLocalNotes() {
        photoList.clear();
        // Cleared because the old indices would point at the rows being rebuilt.
        IApplication.selectedPositions.clear();
        List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
        if (files != null) {
            Collections.sort(files, new Main1Activity.FileComparator());
            HashMap<String, Boolean> dates = new HashMap<>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String time = file.getName();
                PageEntity pageEntity = DatabaseUtils.getOneOfPage(time);
                if (pageEntity != null) {
                    // Long.parseLong needs the file name to be a plain decimal timestamp,
                    // otherwise it throws NumberFormatException.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = new Date(Long.parseLong(time));
                    String dateStr = formatter.format(date);
                    if (!dates.containsKey(dateStr)) {
                        dates.put(dateStr, true);
                        photoList.add(new PhotoDataBean(dateStr, 1, "", "", pageEntity.isSelected()));//date显示为一个item
                    }
                    photoList.add(new PhotoDataBean(file.getPath(), 0, pageEntity.getName(), time, pageEntity.isSelected()));//具体图像显示为一个item
                }
            }
        }
        refreshAdapter();
    }


    /**
     * Sets the selected flag and checkbox visibility on every row and then redraws. It is called
     * with (false, false) to leave selection after an action, and with (false, true) from handler
     * message 1.
     */
    private void updateItemState(boolean isSelect, boolean isSelectShow) {
        for (int i = 0, size = photoList.size(); i < size; i++) {
            photoList.get(i).setSelect(isSelect);
            photoList.get(i).setSelectShow(isSelectShow);
        }
        refreshAdapter();
    }

    /**
     * Both callbacks are empty, so this only registers the listener with HomeKeyWatcher.
     */
    private void registerHomeKeyListener() {
        //home按钮监听
        homeKeyListener = new HomeKeyListener() {
            @Override
            public void onHomePressed(boolean show) {

            }

            @Override
            public void onRecentTaskPressed(boolean recentTask) {
                //如果不需要响应 recentTask 按钮可以不用编写代码

            }

        };
        HomeKeyWatcher.register(homeKeyListener);
    }

    private void openNoteInfo(int position) {
        Intent intent = new Intent(this, ActivityNoteinfo.class);
        intent.putExtra("notebean", photoList.get(position));
        this.startActivity(intent);
    }

    /**
     * For a local row the path is the image file path; for a cloud row showFileBeanList stored the
     * image URL there. The viewer gets one image and the row's bean.
     */
    private void openImageViewer(int position) {
        PhotoDataBean selectedItemBean = photoList.get(position);
        List<String> paths = new ArrayList<String>();
        paths.add(selectedItemBean.pathOrdate.toString());
        ImagePagerActivity.start(this, new PictureConfig.Builder()
                .setImageUrls(paths)
                .setStartIndex(0) // start from 0, so 1 means the second one
                .setDirName("pictureviewer")
                .setShowIndicator(false)//禁用指示器
                .setShowDelete(false)//禁用删除
                .setErrorImage(R.mipmap.ic_launcher)
                .build(), selectedItemBean);

    }

    /**
     * An empty query restores the hint and empties the list. Any other query repeats the
     * loadLocalNotes grouping but keeps only pages whose name contains the query, using the
     * case-sensitive String.contains.
     */
    private void searchNotes(Editable s) {
        if (s.equals("") || s.length() == 0) {
            searchEditText.setHint(R.string.jn_search);
            photoList.clear();
            refreshAdapter();
        } else {
            photoList.clear();
            // Clears greenDAO's session cache, so getOneOfPage reads the entity rows again from
            // the database.
            IApplication.daoSession.clear();
            List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
            if (files != null) {
                Collections.sort(files, new Main1Activity.FileComparator());
                HashMap<String, Boolean> dates = new HashMap<>();
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    String time = file.getName();
                    PageEntity pageEntity = DatabaseUtils.getOneOfPage(time);
                    if (pageEntity != null && pageEntity.getName().contains(s)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                        Date date = new Date(Long.parseLong(time));
                        String dateStr = formatter.format(date);
                        if (!dates.containsKey(dateStr)) {
                            dates.put(dateStr, true);
                            photoList.add(new PhotoDataBean(dateStr, 1, "", "", pageEntity.isSelected()));//date显示为一个item
                        }
                        photoList.add(new PhotoDataBean(file.getPath(), 0, pageEntity.getName(), time, pageEntity.isSelected()));//具体图像显示为一个item

                    }
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Keeps notes whose timestamp lies between the start of the day (days - 1) days ago and now,
     * both ends inclusive. For days = 3 that is today and the two days before, and any timestamp
     * later than now is left out.
     */
    private void loadNotesWithinDays(int days) {
        photoList.clear();
        IApplication.daoSession.clear();
        List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
        if (files != null) {
            Collections.sort(files, new Main1Activity.FileComparator());
            HashMap<String, Boolean> dates = new HashMap<>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String time = file.getName();
                Long timeLong = Long.parseLong(time);
                Long currentTimeStamp = System.currentTimeMillis();
                Long startTimeStamp = getStartOfDayMillis(days);
                if (timeLong >= startTimeStamp && timeLong <= currentTimeStamp) {
                    PageEntity pageEntity = DatabaseUtils.getOneOfPage(time);
                    if (pageEntity != null) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                        Date date = new Date(Long.parseLong(time));
                        String dateStr = formatter.format(date);
                        if (!dates.containsKey(dateStr)) {
                            dates.put(dateStr, true);
                            photoList.add(new PhotoDataBean(dateStr, 1, "", "", pageEntity.isSelected()));//date显示为一个item
                        }
                        photoList.add(new PhotoDataBean(file.getPath(), 0, pageEntity.getName(), time, pageEntity.isSelected()));//具体图像显示为一个item
                    }
                }
            }
        }
        refreshAdapter();
    }

    /**
     * Uses the device's default time zone: days = 1 gives today's 00:00:00, and days = 7 gives
     * 00:00:00 six days back.
     */
    private long getStartOfDayMillis(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Subtracts days - 1 so that days = 1 stays on today.
        calendar.add(Calendar.DATE, -(days - 1));
        // 获取年、月、日
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // 设置为时、分、秒为0
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(year, month, day, 0, 0, 0);

        // 返回时间戳
        return startOfDay.getTimeInMillis();
    }

    /**
     * Every text change runs searchNotes. Tapping the field shows the tag chips and search button
     * and hides the tip row; the search button closes the activity.
     */
    private void initSearchView() {
        searchEditText = (SearchEditText) findViewById(R.id.searchedittext);
        searchTipLayout = (LinearLayout) findViewById(R.id.ll_searchtip);
        searchEditText.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {

            }

            // The list is filtered again on each edit of the text, not only on submit.
            public void onTextChanged(Editable s) {
                searchNotes(s);
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {

            }

            public void onEditClick() {
                tagLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchTipLayout.setVisibility(View.GONE);
                searchEditText.onFocusChange(searchEditText, true);
            }
        });
        searchEditText.clearFocus();
        searchButton = (StateButton) findViewById(R.id.statebutton_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called after a row tap: empties the search field, hides the keyboard for the focused window
     * and removes the field's focused look.
     */
    private void clearSearchFocus() {
        searchEditText.setText("");
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchEditText.onFocusChange(searchEditText, false);
    }

    /**
     * The four chips at positions 0 to 3 load notes from the last 1, 3, 7 and 30 days and set the
     * hint to the chip's label.
     */
    private void initSearchTags() {
        final String[] titles = {
                getResources().getString(R.string.jn_search_today),
                getResources().getString(R.string.jn_search_3d),
                getResources().getString(R.string.jn_search_7d),
                getResources().getString(R.string.jn_search_30d)};
        tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        tagLayout.setAdapter(new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.inflate_searchhistory_textview,
                        tagLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                searchTipLayout.setVisibility(View.GONE);
                // The text is cleared before the day list loads, so if the clear starts a search
                // that empties the list, the day list loaded afterwards is what stays.
                searchEditText.setText("");
                //设置edittext的hint
                Toast.makeText(context, titles[position], Toast.LENGTH_SHORT).show();
                if (position == 0) {
                    loadNotesWithinDays(1);
                    searchEditText.setHint(R.string.jn_search_today);
                } else if (position == 1) {
                    loadNotesWithinDays(3);
                    searchEditText.setHint(R.string.jn_search_3d);
                } else if (position == 2) {
                    loadNotesWithinDays(7);
                    searchEditText.setHint(R.string.jn_search_7d);
                } else if (position == 3) {
                    loadNotesWithinDays(30);
                    searchEditText.setHint(R.string.jn_search_30d);
                }
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                setTitle("choose:" + selectPosSet.toString());
            }
        });

    }

    /**
     * Needs at least two selected rows, and only the first two selected positions are merged and
     * then deleted; any others are left as they are. Stroke drawing starts on a worker thread
     * before the confirm dialog opens, so the image is being built while the user decides.
     */
    private void combineNotes() {
        if (IApplication.selectedPositions.size() < 2) {
            ToastUtils.showToastRes(R.string.please_select_the_notes_to_be_merged);
        } else {
            // The first two selection entries set the order: their strokes are added in this
            // order, and their names appear in this order in the message.
            String filename1 = photoList.get(IApplication.selectedPositions.get(0)).fileName;
            String filename2 = photoList.get(IApplication.selectedPositions.get(1)).fileName;
            String time1 = photoList.get(IApplication.selectedPositions.get(0)).time;
            String time2 = photoList.get(IApplication.selectedPositions.get(1)).time;
            // Hides the main content through the handler while the merge is drawn and confirmed.
            setMainVisibility(View.GONE);
            combineStrokes(time1, time2);
            new com.zhl.cbdialog.CBDialogBuilder(context)
                    .setTouchOutSideCancelable(false)
                    .setCancelable(true)
                    .c(false)
                    .setTitle("")
                    .o(2)
                    .setMessageTextSize(20)
                    .setMessage(String.format(ResourceUtils.getString(R.string.jn_jn_tip_combine2), getSuffixAfterUnderscore(filename1), getSuffixAfterUnderscore(filename2)))
                    .setMessageTextColor(ResourceUtils.getColor(R.color.black))
                    .setCancelButtonText(ResourceUtils.getString(R.string.jn_tip_yno))
                    .setConfirmButtonText(ResourceUtils.getString(R.string.jn_tip_yes))
                    .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                        @Override
                        public void onDialogbtnClick(Context context, Dialog dialog, int buttonId) {
                            // Confirm opens the naming dialog and leaves selection mode; cancel
                            // reloads the list and shows the main content again without saving.
                            if (buttonId == 1) {
                                showSaveNameDialog(time1, time2);
                                IApplication.isSelectionMode = false;
                            updateItemState(false, false);
                            } else if (buttonId == 0) {
                                IApplication.isSelectionMode = false;
                                reloadNotes();
                                setMainVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                    .create()
                    .show();
        }
    }

    /**
     * Asks for the merged note's name. The dialog cannot be closed by tapping outside, and the
     * keyboard opens when it appears. Cancel reloads the list and shows the main content again
     * without saving.
     */
    private void showSaveNameDialog(String time1, String time2) {
        final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_inputtext_view, null);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final EditText editText = (EditText) layout.findViewById(R.id.et_pagename);
        AppUtils.limitInputFilters(editText);
        ((StateButton) layout.findViewById(R.id.statebutton_ok)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = editText.getText().toString();
                // The name must have 1 to 8 characters, measured after the filters from
                // AppUtils.limitInputFilters have been applied.
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.jn_cantnull, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 8) {
                    Toast.makeText(context, R.string.jn_toolong, Toast.LENGTH_SHORT).show();
                } else {
                    // The current time becomes the merged note's ID and image file name; nothing
                    // happens unless some selection is still present.
                    if (IApplication.selectedPositions.size() > 0) {
                        Long timeStamp = System.currentTimeMillis();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();
                        saveCombinedNote(name,timeStamp);
                    }
                }
            }
        });
        ((StateButton) layout.findViewById(R.id.statebutton_cancle)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                reloadNotes();
                dialog.dismiss();
                setMainVisibility(View.VISIBLE);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                //弹出软键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();

    }

    /**
     * Resets both flags, then shows a non-cancelable dialog with a 600 countdown whose tick
     * callback drives the save. If the strokes never finish or saveImage returns false,
     * combineSaved stays false, and the dialog stays until the countdown ends or its button is
     * pressed.
     */
    private void saveCombinedNote(final String name, final Long timeStamp) {
        saveDone = false;
        combineSaved=false;

        new DialogBuilder(context, CBDialogBuilder.DIALOG_STYLE_NORMAL)
                .setCancelable(false)
                .setMessage(ResourceUtils.getString(R.string.jn_savingNwait))
                .setAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setCountDown(600, new DialogBuilder.DialogCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, TextView btn) {
                            dialog.dismiss();
                    }

                    @Override
                    public void onTick(CountDownTimer timer, Dialog dialog, TextView tv, Long timeLeft) {
                        Log.d("progressjinlai", saveDone + ":" + combineReady + ":" + combineSaved);
                        // Waits until combineStrokes has finished drawing, then starts the insert
                        // once; saveDone stops later ticks from starting it again.
                        if  (!saveDone && combineReady) {//等待笔画绘制完成后再保存
                            insertMergedNote(name,timeStamp);
                            saveDone = true;
                        }
                        // Once the insert thread reports success, closes the dialog, stops further
                        // ticks and shows the new list.
                        if  (combineSaved) {
                            dialog.dismiss();
                            if (timer != null) {
                                timer.cancel();
                            }
                            reloadNotes();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Non-cancelable dialog with a countdown of 2 that does nothing on each tick; only its button
     * reloads the list after a local delete.
     */
    private void showProgressDialog() {
        new DialogBuilder(context, CBDialogBuilder.DIALOG_STYLE_NORMAL)
                .setCancelable(false)
                .setMessage(ResourceUtils.getString(R.string.progress_tip_operate))
                .setAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setCountDown(2, new DialogBuilder.DialogCallback() {
                    @Override
                    public void onButtonClick(Dialog dialog, TextView btn) {
                        reloadNotes();
                        dialog.cancel();
                        //需要重新加载页面
                    }

                    @Override
                    public void onTick(CountDownTimer timer, Dialog dialog, TextView tv, Long timeLeft) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Runs on its own thread and needs at least two selected positions, which combineNotes
     * checked. Only when saveImage succeeds does it show the main content, store the merged
     * strokes under the timestamp and name, cut the selection down to the first two entries and
     * delete those two source notes.
     */
    private void insertMergedNote(final String name,final Long timeStamp) {
        new Thread(new Runnable() {
            public void run() {
                if (drawSurface.saveImage(timeStamp+"")) {//保存图片
                    setMainVisibility(View.VISIBLE);
                    DatabaseUtils.insertDB(timeStamp, name, mergedStrokes,false);
                    // subList(2, size).clear() removes every selection entry after the first two
                    // in place, so only the merged sources are deleted.
                    IApplication.selectedPositions.subList(2, IApplication.selectedPositions.size()).clear();
                    deleteSelectedNotes();
                    combineSaved=true;

                }
            }
        }).start();
    }


    /**
     * For each selected row, removes the database record, the .note file in the note folder and
     * the image file in the image folder, all keyed by the row's time.
     */
    private void deleteSelectedNotes() {
        int selectNums = IApplication.selectedPositions.size();
        for (int i = 0; i < selectNums; i++) {
            Integer position = IApplication.selectedPositions.get(i);
            DatabaseUtils.deleteNote(photoList.get(position).getTime());
            FileUtils.deleteFile(AppUtils.getNoteDir() + photoList.get(position).getTime() + ".note");
            FileUtils.deleteFile(AppUtils.getImageDir() + photoList.get(position).getTime());
            photoList.remove(position);
        }
    }

    /**
     * Gathers the server IDs of the FileBeans cached for the selected rows and sends them in a
     * single delete request.
     */
    private void deleteSelectedOnAir() {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<FileBean> selectedFileBeans = getSelectedFileBeans();
        for (FileBean fileBean : selectedFileBeans) {
            ids.add(fileBean.getId());
        }
        deleteOnAir(ids);
    }

    /**
     * Does nothing when the selection is empty, and combineReady then keeps its old value.
     * Otherwise it clears the canvas on a worker thread, loads and draws both notes' strokes, and
     * sets combineReady true at the end.
     */
    private void combineStrokes(final String time1, final String time2) {
        if (IApplication.selectedPositions.size() > 0) {
            new Thread(new Runnable() {
                public void run() {
                    combineReady=false;
                    drawSurface.clearCanvas();
                    mergedStrokes = getCombinedStrokes(time1, time2);
                    if (mergedStrokes != null && mergedStrokes.size() > 0) {
                        for (List<PointEntity> pathStroke : mergedStrokes) {
                            drawStroke(pathStroke);
                        }
                    }
                    combineReady=true;
                }
            }).start();
        }
    }

    /***
     * 获取合笔后的笔画
     */
    private List<List<PointEntity>> getCombinedStrokes(String time1, String time2) {
        // The strokes of time1 come first and those of time2 follow, so the second note is drawn
        // over the first.
        List<List<PointEntity>> tempStrokes = new ArrayList<>();
        List<List<PointEntity>> strokes1 = DatabaseUtils.getAnCombineNoteFromDb(time1);
        List<List<PointEntity>> strokes2 = DatabaseUtils.getAnCombineNoteFromDb(time2);
        tempStrokes.addAll(strokes1);
        tempStrokes.addAll(strokes2);
        return tempStrokes;
    }

    /***
     * 绘制一个点线
     */
    private synchronized void drawPoint(PointEntity pointEntity) {
        // Points with intype 1 are converted to view coordinates by ScreenScale. State 1 starts a
        // path, state 2 extends it, and any other state ends it.
        if (pointEntity.getIntype()==1) {
            pointEntity = ScreenScale.toViewPoint(pointEntity);
        }

        if (pointEntity.getState() == 1) {
            drawSurface.touchStart(pointEntity.getX(), pointEntity.getY());
        } else if (pointEntity.getState() == 2) {
            drawSurface.touchMove(pointEntity.getX(), pointEntity.getY());
        } else {
            drawSurface.endPath();
        }
    }

    /***
     * 绘制一个笔画    每个点的画笔size、color以及道理相关参数都需要设置一个
     */
    private synchronized void drawStroke(List<PointEntity> pointList) {
        // Synchronized on the activity, so calls to drawStroke and drawPoint from different
        // threads run one at a time.
        drawSurface.drawStroke(pointList);
    }

    /***
     * 初始化mysurfaceview
     */
    private void initDrawSurface() {
        // Registers the surface with ScreenScale.observeViewSize. Pen width and color are static
        // fields of MySurface1View, so these defaults apply to every instance.
        drawSurface = (MySurface1View) findViewById(R.id.mysurfaceview);
        ScreenScale.observeViewSize(drawSurface);
        // 设置画笔默认宽度和颜色
        MySurface1View.penWidth = 1;
        MySurface1View.penColor = ResourceUtils.getColor(R.color.pen_color_black);
        drawSurface.setPaint(null);
    }


    private void checkOperationSelection() {
        if (OP_DELETE.equals(EXTRA_OPERATION) || OP_COMBINE.equals(EXTRA_OPERATION)) {

        } else if (OP_EXPORT.equals(EXTRA_OPERATION)) {

        } else if (OP_SEARCH.equals(EXTRA_OPERATION)) {

        } else if (!OP_SEARCH.equals(EXTRA_OPERATION)) {

        }

    }

    /**
     * Returns the text after the first underscore: "1000_a_b" gives "a_b", and a name without an
     * underscore gives the whole string, because indexOf returns -1 and substring starts at 0.
     */
    private String getSuffixAfterUnderscore(String str) {
        int length = str.length();
        int index = str.indexOf("_");
        return str.substring(index + 1, length);
    }

    /**
     * For each selected row, uploads its image file from FileUtils.getCacheFile and its note file.
     * params maps each local name to the upload name, so time 1000 with name Memo sends "1000" as
     * "1000_Memo" and "1000.note" as "1000_Memo.note".
     */
    private void exportNotes() {
        ArrayList<File> files = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        int length = IApplication.selectedPositions.size();
        if (length <= 0) {
            ToastUtils.showToastRes(R.string.jn_nochoice_note);
        } else {
            for (int i = 0; i < length; i++) {
                Integer position = IApplication.selectedPositions.get(i);
                String time = photoList.get(position).getTime();
                String filename = photoList.get(position).getFileName();
                File imageFile = FileUtils.getCacheFile(time);
                File noteFile = FileUtils.getNoteFile(time);
                files.add(imageFile);
                files.add(noteFile);
                // The time_name form is the one showFileBeanList and buildDownloadItems later
                // split on the underscore.
                params.put(time, time + "_" +filename);
                params.put(time + ".note", time + "_" + filename+".note");
            }
            uploadFiles(files, params);
        }
    }

    /**
     * Reads the token without checking login, so a user must be logged in. On success it stores
     * the response data in resultFiles, leaves selection mode, clears the selection and shows a
     * toast.
     */
    public void uploadFiles(ArrayList<File> files, HashMap<String, String> params) {
        showLoading();
        UserManager userManager = UserManager.getInstance();
        String token = userManager.getUser().getToken();
        RxRequest.uploadFiles(files, params, ApiService.class, "uploads", token)

                .subscribe(new ApiSubscriber<ResultBean>(this) {

                    @Override
                    protected void onResult(ResultBean resultBean) {
                        hideLoading();
                        StringBuilder result = new StringBuilder();
                        resultFiles = (ArrayList<FileBean>) resultBean.getResultData();
                        updateItemState(false, false);
                        ToastUtils.showToastRes(R.string.note_uplod_success);
                        IApplication.selectedPositions.clear();
                        Log.i("retrofit", "onNext=======>" + result);
                    }

                    @Override
                    protected void onCodeResult(Integer percent) {
                        Log.i("retrofit", "_onProgress=======>" + percent);
                    }

                    // Error code -1 only hides the loading view; any other code logs the user out
                    // and opens the login screen.
                    @Override
                    protected void onError(int code, String msg) {
                        hideLoading();
                        //处理错误
                        if (code != -1) {
                            logoutAndGoToLogin();
                        }
                        Log.i("retrofit", "_onError======>" + msg);
                    }

                });
    }

    /**
     * Each selected row is looked up in fileBeanByUrl by its getId(); a key that is not found adds
     * a null entry at that place in the list.
     */
    private ArrayList<FileBean> getSelectedFileBeans() {
        ArrayList<FileBean> selectedFileBeans = new ArrayList<>();
        int selectNums = IApplication.selectedPositions.size();
        for (int i = 0; i < selectNums; i++) {
            Integer position = IApplication.selectedPositions.get(i);
            FileBean fileBean = fileBeanByUrl.get(photoList.get(position).getId());
            selectedFileBeans.add(fileBean);
        }
        return selectedFileBeans;
    }

    /**
     * Downloads one cloud note. The time and name come from the file name with ".note" removed;
     * split takes a regular expression, so that dot matches any character. For example,
     * "1000_memo.note" gives time "1000" and name "memo". Any local page with the same time is
     * deleted and a new database row is added before the two downloads start together. With
     * isSingle set, only the image download's success ends the loading view and clears the
     * selection.
     */
    public void downloadNote(FileBean fileBean,final boolean isSingle) {
        //删除本地同名笔记
        String filename = fileBean.getFilename().split(".note")[0];
        String[] arr = filename.split("_");
        String filetime = arr[0];
        String notename = arr.length > 1 ? arr[1] : "";

        PageEntity pageEntity = DatabaseUtils.getOneOfPage(filetime);
        if (pageEntity != null) {
            deletePage(pageEntity);
        }
        DatabaseUtils.insertDB(Long.parseLong(filetime), notename,false);
        RxRequest.downloadToPath(fileBean.getFileurl(), AppUtils.getNoteDir(), filetime + ".note")

                .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(this) {

                    @Override
                    protected void _onNext(String result) {
                        Log.i("retrofit", "onNext=======>" + result);
                    }

                    @Override
                    protected void _onProgress(Integer percent) {
                        Log.i("retrofit", "onProgress=======>" + percent);
                    }

                    @Override
                    protected void _onError(int code, String msg) {
                        hideLoading();

                        //处理错误
                        Log.i("retrofit", "_onError=======>" + msg);
                    }

                });

        //存下载的图片
        RxRequest.downloadToPath(fileBean.getImageurl(), AppUtils.getImageDir(), filetime)

                .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(this) {

                    @Override
                    protected void _onNext(String result) {
                        Log.i("retrofit", "onNext=======>" + result);
                        if (isSingle) {
                            ToastUtils.showToastRes(R.string.note_download_success);
                            hideLoading();
                            IApplication.selectedPositions.clear();
                        }
                    }

                    @Override
                    protected void _onProgress(Integer percent) {
                        Log.i("retrofit", "onProgress=======>" + percent);
                    }

                    @Override
                    protected void _onError(int code, String msg) {
                        hideLoading();
                        //处理错误
                        Log.i("retrofit", "_onError=======>" + msg);
                    }

                });
    }

    /**
     * Items waiting to download, built by buildDownloadItems and taken from the front by
     * downloadNextAirNote; each image item comes just before its note item.
     */
    private List<AirNoteDownLoadBean> downloadQueue;

    /**
     * Takes the first item and deletes any database page with the same time before fetching. Each
     * success removes that item and starts the next from the callback, so only one download runs
     * at a time. An error stops the chain and leaves the rest of the items in the queue.
     */
    public void downloadNextAirNote() {
        if (downloadQueue != null && downloadQueue.size() > 0) {
            final AirNoteDownLoadBean item = downloadQueue.get(0);
            //删去数据库中的映射   页码 线 相关的映射
            PageEntity pageEntity = DatabaseUtils.getOneOfPage(item.getFiletime());
            if (pageEntity != null) {
                IApplication.pageEntityDao.delete(pageEntity);
            }

            RxRequest.downloadToPath(item.getUrl(), item.getSavepath(), item.getSavename())

                    .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(ActivityNoteOption.this) {

                        @Override
                        protected void _onNext(String result) {
                            Log.i("retrofit", "onNext=======>" + result);
                            // Only a note item adds the page row; its image item comes first, so a
                            // database row appears once both files of a note are fetched.
                            if (AirNoteDownLoadBean.TYPE_NOTE == item.getType()) {
                                DatabaseUtils.insertDB(Long.parseLong(item.getFiletime()), item.getNotename(),false);
                            }

                            downloadQueue.remove(0);
                            if (downloadQueue.size() > 0) {
                                downloadNextAirNote();
                            } else {
                                ToastUtils.showToastRes(R.string.note_download_success);
                                hideLoading();
                                IApplication.selectedPositions.clear();
                            }
                        }

                        @Override
                        protected void _onProgress(Integer percent) {
                            Log.i("retrofit", "onProgress=======>" + percent);
                        }

                        @Override
                        protected void _onError(int code, String msg) {
                            hideLoading();
                            ToastUtils.showToastRes(R.string.note_download_fail);
                        }

                    });
        }

    }
    /**
     * Starts one item's download, and any number of these may run at once. Each success increases
     * downloadedCount, and the work counts as finished when that count equals the size of
     * downloadQueue.
     */
    public void downloadAirNote(final AirNoteDownLoadBean item) {
        //删去数据库中的映射   页码 线 相关的映射
        PageEntity pageEntity = DatabaseUtils.getOneOfPage(item.getFiletime());
        if (pageEntity != null) {
            IApplication.pageEntityDao.delete(pageEntity);
        }
        RxRequest.downloadToPath(item.getUrl(), item.getSavepath(), item.getSavename())

                .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(ActivityNoteOption.this) {

                    @Override
                    protected void _onNext(String result) {
                        downloadedCount++;
                        Log.i("retrofit", "onNext=======>" + result);
                        if (AirNoteDownLoadBean.TYPE_NOTE == item.getType()) {
                            DatabaseUtils.insertDB(Long.parseLong(item.getFiletime()), item.getNotename(),false);
                        }

                        if (downloadedCount == downloadQueue.size()) {
                            ToastUtils.showToastRes(R.string.note_download_success);
                            hideLoading();
                            IApplication.selectedPositions.clear();
                        }
                    }

                    @Override
                    protected void _onProgress(Integer percent) {
                        Log.i("retrofit", "onProgress=======>" + percent);
                    }

                    @Override
                    protected void _onError(int code, String msg) {
                        hideLoading();
                        //处理错误
                        Log.i("retrofit", "_onError=======>" + msg);
                        ToastUtils.showToastRes(R.string.note_download_fail);
                    }

                });

    }

    /**
     * Does nothing while the user is logged out. Otherwise it clears the selection before the
     * request, sends the IDs as a JSON array string and reloads page 0 on success.
     */
    private void deleteOnAir(ArrayList<String> ids) {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn() && UserManager.getInstance().isLoggedIn()) {
            showLoading();
            String token = userManager.getUser().getToken();
            IApplication.selectedPositions.clear();
            ApiClient.create().getApiService().deleteNoteOnAir(token, JSON.toJSONString(ids))
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResultBean>bindLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<ResultBean>() {
                        @Override
                        protected void handleSuccess(ResultBean resultBean) {
                            hideLoading();
                            pageNo = 0;
                            pageSize = 10;
                            loadingMore = false;
                            refreshLayout.setRefreshing(true);
                            loadAirNotes();
                        }

                        @Override
                        protected void handleFailure(ResultBean resultBean) {
                            hideLoading();
                            ErrorHandler.handleErrorCode(resultBean.getStatus());
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            if (e instanceof JsonSyntaxException) {
                                logoutAndGoToLogin();
                            }
                        }
                    });
        }
    }

    /**
     * Sorts File objects newest first by the number before the first underscore: "2000_a" comes
     * before "1000_b" because their difference, 1000, is positive and gives -1. Any object that is
     * not a File throws ClassCastException, and a prefix that is not a number throws
     * NumberFormatException.
     */
    public static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTimestamps((File) o1, (File) o2);
        }

        public int compareTimestamps(File file1, File file2) {
            String[] arr = file1.getName().split("_");
            String filetime = arr[0];
            String[] arr2 = file2.getName().split("_");
            String filetime2 = arr2[0];
            Long d1 = Long.parseLong(filetime);
            Long d2 = Long.parseLong(filetime2);
            Long diff = d1 - d2;
            return diff < 0 ? 1 : diff > 0 ? -1 : 0;
        }
    }

    /**
     * Turns FileBeans into download items, two for each distinct time prefix: first the image,
     * saved in the image folder under that time, then the note, saved in the note folder as
     * time.note. The input must not contain null entries.
     */
    private List<AirNoteDownLoadBean> buildDownloadItems(List<FileBean> fileBeans) {
        List<AirNoteDownLoadBean> items=new ArrayList<>();
        HashMap<String, FileBean> deduplicatedNotes = new HashMap<>();
        for (FileBean fileBean : fileBeans) {
            // Beans with the same time prefix replace each other, so the last one in the list
            // wins; the output follows the map's key order, not the input order.
            deduplicatedNotes.put(fileBean.getFilename().split("_")[0], fileBean);

        }
        //获取键
        Set<String> keySet = deduplicatedNotes.keySet();
        for (String key : keySet) {
            FileBean fileBean = deduplicatedNotes.get(key);
            String filename = fileBean.getFilename();
            String[] arr = filename.split("_");
            String filetime = arr[0];
            // Only the text between the first and second underscore is kept. For example,
            // "1000_my_note" gives time "1000" and name "my"; "1000" gives an empty name.
            String notename = arr.length > 1 ? arr[1] : "";

            AirNoteDownLoadBean imageItem=new AirNoteDownLoadBean();
            imageItem.setUrl(fileBean.getImageurl());
            imageItem.setSavepath(AppUtils.getImageDir());
            imageItem.setSavename(filetime);
            imageItem.setFiletime(filetime);
            imageItem.setNotename(notename);
            imageItem.setType(AirNoteDownLoadBean.TYPE_IMAGE);
            items.add(imageItem);

            AirNoteDownLoadBean noteItem=new AirNoteDownLoadBean();
            noteItem.setUrl(fileBean.getFileurl());
            noteItem.setSavepath(AppUtils.getNoteDir());
            noteItem.setSavename(filetime + ".note");
            noteItem.setFiletime(filetime);
            noteItem.setNotename(notename);
            noteItem.setType(AirNoteDownLoadBean.TYPE_NOTE);
            items.add(noteItem);
        }


        return items;
    }
    /**
     * Sorts the page with Main1Activity.FileBeanComparator and builds rows as loadLocalNotes does,
     * with the image URL as path, cloud flag and size set. "1000_memo" gives time "1000" and name
     * "memo", and a name with no underscore is used whole as the time.
     */
    private void showFileBeanList(ArrayList<FileBean> fileBeans) {
        List<PhotoDataBean> photoItems=new ArrayList<>();
        if (fileBeans != null) {
            Collections.sort(fileBeans, new Main1Activity.FileBeanComparator());
            HashMap<String, Boolean> dates = new HashMap<>();
            for (FileBean fileBean : fileBeans) {
                String filename = fileBean.getFilename();
                String time;
                String notename = "";
                if (filename.contains("_")) {
                    String[] arr = filename.split("_");
                    time = arr[0];
                    notename = arr[1];
                } else {
                    time = filename;
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                Date date = new Date(Long.parseLong(time));
                String dateStr = formatter.format(date);
                if (!dates.containsKey(dateStr)) {
                    dates.put(dateStr, true);
                    photoItems.add(new PhotoDataBean(dateStr, 1, "", "", false));
                }
                PhotoDataBean photoDataBean = new PhotoDataBean(fileBean.getImageurl(), 0, notename, time, false);
                photoDataBean.setCloudStorage(true);
                photoDataBean.setFileSize(fileBean.getFilesize());
                photoItems.add(photoDataBean);
            }
        }
        // Load-more appends the page and sets the footer back to idle; a full load replaces the
        // list, clears the selection and stops the spinner.
        if (loadingMore) {
            photoList.addAll(photoItems);
            noteAdapter.setFooterState(noteAdapter.stateIdle);
        }
        else {
            photoList.clear();
            IApplication.selectedPositions.clear();
            photoList.addAll(photoItems);
            refreshLayout.setRefreshing(false);
        }
        refreshAdapter();
    }

    /**
     * Keyed by image URL, so a bean arriving again with the same URL replaces the earlier one.
     */
    private void cacheFileBeans(ArrayList<FileBean> fileBeans) {
        if (fileBeans!=null) {
            for (FileBean fileBean : fileBeans) {
                fileBeanByUrl.put(fileBean.getImageurl(), fileBean);
            }
        }
    }

    /**
     * Created on the main thread during field setup, so messages and posts run there. Message 1
     * drops the first row and shows the checkboxes, message 3 opens the real-time drawing screen,
     * and message 0 starts combining; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    photoList.remove(0);
                    updateItemState(false, true);
                    break;
                case 3://切换绘画模式
                    startActivity(new Intent(context, RealtimeModeActivity.class));
                    break;
                case 0: //笔记合并
                        combineNotes();
                    break;

                default:
                    break;

            }
        }};
    /**
     * Posts the redraw to the handler, so calls from worker threads still reach the adapter on the
     * main thread, after the current message.
     */
    private void refreshAdapter(){
        handler.post(new Runnable() {
            public void run() {
                noteAdapter.refreshData();
            }
        });
    }

    /**
     * Posted through the handler because insertMergedNote calls it from a worker thread.
     */
    private void setMainVisibility(int visibility){
        handler.post(new Runnable() {
            public void run() {
                findViewById(R.id.rl_main).setVisibility(visibility);
            }
        });
    }

    /**
     * Deletes a page's database row, its image file and its .note file, all keyed by the page's
     * time.
     */
    private void deletePage(PageEntity pageEntity){
        IApplication.pageEntityDao.delete(pageEntity);
        FileUtils.deleteFile(AppUtils.getImageDir() + pageEntity.getTime());
        FileUtils.deleteFile(AppUtils.getNoteDir()+ pageEntity.getTime()+ ".note");
    }
    /**
     * Number of downloads finished by downloadAirNote, compared with the size of downloadQueue.
     */
    private int downloadedCount=0;

}
