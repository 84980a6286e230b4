/*
 * Main note screen: it shows note pages in a list or a two-column grid, in one of three modes
 * (local, starred, cloud), and drives a Bluetooth pen through BleManager and BLEService.
 * refreshList is the single entry for list content. It calls loadLocalPages, which joins image
 * files to PageEntity rows, or loadNetworkNotes, which makes a paged server request that
 * showNetworkNotes unpacks. Both rebuild photoList with date header rows and then call
 * noteAdapter.refreshData. initView builds the views before setupServices opens the database,
 * registers receivers and starts the BLE service, the permission checks and the reconnect timer.
 * Much of the state is static on IApplication, such as penBound, gridMode, penPagesSaved and the
 * DAOs, and is read and written by other screens too.
 */
package com.gn.nazapad.activity;

import a.a.a.UndoRedoStateListener;
import a.a.a.UndoRedoStateRegistry;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.BadgeView;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.ItemClickListener;
import com.gn.nazapad.PhotoAdapter;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.SpaceItemDecoration;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.bean.FileBean;
import com.gn.nazapad.account.bean.LoginBean;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.view.LoginActivity;
import com.gn.nazapad.account.view.PersonalCenterActivity;
import com.gn.nazapad.activity.adapter.LoadMoreAdapter;
import com.gn.nazapad.greendao.dao.DaoMaster;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.listener.EndlessScrollListener;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.network.ErrorHandler;
import com.gn.nazapad.network.ResultObserver;
import com.gn.nazapad.service.BLEService;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.ImageLoader;
import com.gn.nazapad.utils.PacketUtils;
import com.gn.nazapad.utils.PrefUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.utils.ServerHost;
import com.gn.nazapad.utils.ToastUtils;
import com.gn.nazapad.utils.VersionUpdater;
import com.gn.nazapad.view.CustomDialog;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.ProgressDialogBuilder;
import com.gn.nazapad.view.RoundAngleImageView;
import com.gn.nazapad.view.SearchEditText;
import com.gn.nazapad.view.StateButton;
import com.gn.nazapad.view.pictureviewer.ImagePagerActivity;
import com.gn.nazapad.view.pictureviewer.PictureConfig;
import com.google.gson.JsonSyntaxException;
import com.gn.nazapad.utils.RxRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Overrides getLayoutId, initView and setupServices from BaseActivity. Because it implements
 * View.OnClickListener, one onClick switches on the view id for the toolbar, drawer and popup
 * items.
 */
public class Main1Activity extends BaseActivity implements View.OnClickListener {


    /**
     * Rows behind the grid. This list is passed to PhotoAdapter's constructor. Rows built with
     * second argument 1 are date headers and rows built with 0 are pages. Every place that clears
     * or refills it then calls noteAdapter.refreshData().
     */
    public ArrayList<PhotoDataBean> photoList = new ArrayList<>();


    private Context context;
    private MySurface1View drawSurface;
    private Toolbar toolbar;
    private NavigationView navView;
    private DrawerLayout drawerLayout;
    /**
     * Set true on any drawer slide, even a partial one, and false only when the drawer fully
     * closes. It decides whether touches on R.id.right are forwarded to navView.
     */
    private boolean drawerOpen = false;
    private BroadcastReceiver bleReceiver;
    private com.vise.basebluetooth.receiver.ScanBroadcastReceiver scanReceiver;
    /**
     * Created lazily by startReconnectTimer and nulled by stopReconnectTimer, so each start after
     * a stop builds a fresh Timer and TimerTask. A cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    private Timer reconnectTimer;
    private TimerTask reconnectTask;
    private UndoRedoStateListener undoRedoListener;
    private RoundAngleImageView navAvatar;
    private RoundAngleImageView toolbarAvatar;
    private TextView usernameView;
    /**
     * Request codes for ActivityCompat.requestPermissions: 2 for BLUETOOTH_ADMIN and 3 for
     * ACCESS_COARSE_LOCATION.
     */
    private static final int BLE_PERMISSION_REQUEST = 2;
    private static final int LOCATION_PERMISSION_REQUEST = 3;
    private SearchEditText searchEdit;
    private TextView titleView;
    /**
     * currentMode holds one of these three values. Local and starred read from disk; air reads
     * from the server.
     */
    private int MODE_LOCAL = 1;
    private int MODE_AIR = 2;
    private int MODE_STAR = 3;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Zero-based page index and page size sent as the pageNo and pageSize query parameters.
     * Pull-to-refresh resets them to 0 and 10.
     */
    private int pageNo = 0;
    private int pageSize = 10;
    private LoadMoreAdapter noteAdapter;
    /**
     * True while the running request fetches a further page. showNetworkNotes then appends instead
     * of replacing, and the failure paths step pageNo back instead of clearing the list.
     */
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    private LinearLayout searchLayout;
    private PhotoAdapter photoAdapter;
    /**
     * Reused for every ActivityNoteOption launch. EXTRA_OPERATION selects the action and
     * EXTRA_FROM selects the source.
     */
    Intent optionIntent;

    /**
     * Built fresh by showAddPopup. The popup cases in onClick dismiss it, so they rely on
     * showAddPopup having run first.
     */
    PopupWindow popupWindow;

    /**
     * Passed to PhotoAdapter. A message with what == 3 opens RealtimeModeActivity, and any other
     * code is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    startActivity(new Intent(context, RealtimeModeActivity.class));
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set back to false when the saving dialog ends, whether pages were saved or the stop button
     * was pressed.
     */
    private Boolean pendingSync;
    /**
     * Starts as MODE_LOCAL to match the local-notes title that initToolbar sets.
     */
    private int currentMode = MODE_LOCAL;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_drawlayout;
    }

    /**
     * context is assigned first because initRecycler passes it to PhotoAdapter and the listeners
     * use it later. initSearch must run before onResume, which clears searchEdit.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        initToolbar();


        initRecycler();

        registerUndoRedoListener();

        initSearch();

        initDrawSurface();
    }

    /**
     * initDatabase comes first so the IApplication DAOs exist before any list load. The scan
     * receiver is registered before startBleService because the reconnect timer it may start
     * schedules with a delay of 0 and begins scanning at once.
     */
    @Override
    protected void setupServices() {
        super.setupServices();
        initDatabase();
        registerScanReceiver();
        VersionUpdater.checkVersion(this, false);

        startBleService();
        registerReceivers();
    }


    /**
     * Back first closes an open start drawer and otherwise falls through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
// Check if drawer is open
        boolean isDrawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);
        if (isDrawerOpen) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // 如果抽屉是关闭的，则执行系统返回操作
            super.onBackPressed();
        }
    }


    /**
     * Runs on every return to this screen. It leaves edit mode, clears the search text and reloads
     * the list for currentMode, then refreshes the drawer and toolbar avatars and the user name.
     * The avatar URL is ServerHost.of(SERVER_URL) with the user's head-portrait string appended.
     * When nobody is logged in, the name is cleared and both avatars fall back to the app logo.
     */
    @Override
    public void onResume() {
        super.onResume();

        IApplication.isEditMode = false;
        searchEdit.setText("");
        refreshList();
        if (UserManager.getInstance().isLoggedIn()) {
            LoginBean loginData = UserManager.getInstance().getUser();
            String url = loginData.getHeadPortrait();
            String name = loginData.getNickname();
            ImageLoader.display(this, ServerHost.of(Constants.SERVER_URL) + url, navAvatar);
            usernameView.setText(name);
            ImageLoader.display(this, ServerHost.of(Constants.SERVER_URL) + url, toolbarAvatar);
        } else {
            usernameView.setText("");
            navAvatar.setImageResource(R.drawable.jn_logo);
            toolbarAvatar.setImageResource(R.drawable.jn_logo);
        }

    }


    /**
     * Unregisters both receivers and stops the reconnect timer so the TimerTask does not keep
     * restarting scans after the screen is gone. It also clears the shared selection state. Any
     * exception from removeAllListeners is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(bleReceiver);
        context.unregisterReceiver(scanReceiver);
        stopReconnectTimer();
        IApplication.isSelectionMode = false;
        IApplication.selectedPositions.clear();

        UndoRedoStateRegistry.removeListener(undoRedoListener);
        try {
            UndoRedoStateRegistry.removeAllListeners();
        } catch (Exception e) {

        }
    }


    /**
     * Time in milliseconds when the exit prompt was last shown. Starting at 0 makes the first back
     * press always show the prompt.
     */
    long lastBackPressTime = 0;

    /**
     * The back key is consumed here and goes to the double-press exit logic, returning false.
     * Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * A single click dispatcher for toolbar buttons, drawer rows and popup rows, keyed by view id.
     */
    @Override
    public void onClick(View v) {


        //============================top bar=================================
        switch (v.getId()) {
            // Before opening, the drawer is switched between the bound-device panel and the
            // quick-bind entry, depending on IApplication.penBound.
            case R.id.roundView_tb:
                // The bound panel is shown when IApplication.penBound is true. Otherwise the
                // quick-bind entry is shown.
                if (IApplication.penBound) {
                    findViewById(R.id.ll_havebound).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_fastbind).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_havebound).setVisibility(View.GONE);
                    findViewById(R.id.rl_fastbind).setVisibility(View.VISIBLE);
                }
                drawerLayout.openDrawer(Gravity.START);
                break;

            // When a pen is bound, this sends the unbind packet built by PacketUtils. Otherwise it
            // opens BleActivity.
            case R.id.iv_tb_lianjie:
                if (IApplication.penBound) {
                    BleManager.getInstance().writePacket(PacketUtils.buildUnbindPacket(this));
                } else {
                    startActivity(new Intent(this, BleActivity.class));
                }
                break;

            case R.id.iv_tb_add:
                showAddPopup();

                break;


            case R.id.fab:
                startActivity(new Intent(context, RealtimeModeActivity.class));
                break;

            //============================left slide=================================
            case R.id.rl_cancelbound:
                closeDrawer();
                BleManager.getInstance().writePacket(PacketUtils.buildUnbindPacket(this));
                break;

            // Sends the version query through sendSyncCommand(true). When connected, that also
            // marks penPagesSaved false.
            case R.id.rl_noteconsist:
                closeDrawer();
                sendSyncCommand(true);
                break;

            case R.id.rl_switchdevice:
                closeDrawer();
                startActivity(new Intent(this, BleActivity.class));
                break;

            case R.id.rl_renameble:
                closeDrawer();
                showRenameBleDialog();
                break;

            case R.id.rl_fastbind:
                closeDrawer();
                startActivity(new Intent(this, BleActivity.class));
                break;

            // Starred mode lists only collected local pages. It has no pull-to-refresh, no
            // load-more footer and no search bar.
            case R.id.rl_notestar:
                titleView.setText(R.string.jn_notestar);
                closeDrawer();
                currentMode = MODE_STAR;
                swipeRefresh.setEnabled(false);
                noteAdapter.setFooterVisible(false);
                searchLayout.setVisibility(View.GONE);
                refreshList();
                break;

            // Local mode keeps the search bar but turns off paging controls, because
            // loadLocalPages reads every file at once.
            case R.id.rl_locfilecontrol:
                titleView.setText(R.string.title_note_local);
                closeDrawer();
                currentMode = MODE_LOCAL;
                swipeRefresh.setEnabled(false);
                noteAdapter.setFooterVisible(false);
                searchLayout.setVisibility(View.VISIBLE);
                refreshList();
                break;

            // Air mode is the only paged mode, so it is the only one that enables swipe-to-refresh
            // and the load-more footer. The search bar is hidden here.
            case R.id.rl_airnote:
                titleView.setText(R.string.title_note_air);
                closeDrawer();
                currentMode = MODE_AIR;
                swipeRefresh.setEnabled(true);
                noteAdapter.setFooterVisible(true);
                searchLayout.setVisibility(View.GONE);
                refreshList();
                break;

            case R.id.iv_admin:
                closeDrawer();
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;

            case R.id.iv_set:
                closeDrawer();
                startActivity(new Intent(this, SettingActivity.class));
                break;

            //==================================pop=============================

            case R.id.rl_createnote:
                popupWindow.dismiss();
                startActivity(new Intent(context, RealtimeModeActivity.class));
                break;
            // EXTRA_FROM is FROM_AIR only in MODE_AIR. Starred mode is sent as FROM_LOCAL, because
            // starred pages are local files.
            case R.id.rl_piliangdelete:
                popupWindow.dismiss();
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_DELETE);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
                break;
            case R.id.rl_piliangdownload:
                popupWindow.dismiss();
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_DOWNLOAD);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
                break;
            case R.id.rl_combinenote:
                popupWindow.dismiss();
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_COMBINE);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
                break;
            case R.id.rl_share:
                popupWindow.dismiss();
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_SHARE);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
                break;

            // Import only closes the popup. setPopupItems keeps this row hidden in every mode.
            case R.id.rl_importnote:
                popupWindow.dismiss();
                break;

            case R.id.rl_exportair:
                popupWindow.dismiss();
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_EXPORT);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
                break;

            // The layout manager is replaced and the adapter is set again so the items rebind for
            // the new layout. Nothing changes if the list is already linear.
            case R.id.rl_modelist:
                popupWindow.dismiss();
                if (IApplication.gridMode) {
                    IApplication.gridMode = false;
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(noteAdapter);
                }
                break;
            // Switches to the two-column grid and records the choice in IApplication.gridMode.
            // Nothing changes if the grid is already showing.
            case R.id.rl_modegrid:
                popupWindow.dismiss();
                if (!IApplication.gridMode) {
                    IApplication.gridMode = true;
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                    recyclerView.setAdapter(noteAdapter);
                }
                break;
        }
    }

    /**
     * Looks the drawer up by id again instead of using the drawerLayout field. Both come from
     * R.id.drawer_layout.
     */
    private void closeDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * The popup is inflated anew on each open, so setPopupItems shows the rows for the current
     * mode. Being focusable with a transparent background drawable lets it close on outside
     * touches. The position from ResourceUtils is moved 40 px left before it is shown.
     */
    private void showAddPopup() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_main, null);
        setPopupItems(view);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 计算弹窗的位置
        int[] location = ResourceUtils.calculatePopupPosition(toolbar, view);
        location[0] = location[0] - 40;
        popupWindow.showAtLocation(toolbar, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    /**
     * Local and starred modes show create, delete, combine, share and export. Air mode shows only
     * delete and download and hides dividers line1 and line2. Import is hidden in both. The list
     * and grid rows are left as the layout defines them.
     */
    private void setPopupItems(View view) {
        RelativeLayout rlCreate = (RelativeLayout) view.findViewById(R.id.rl_createnote);
        RelativeLayout rlDelete = (RelativeLayout) view.findViewById(R.id.rl_piliangdelete);
        RelativeLayout rlDownload = (RelativeLayout) view.findViewById(R.id.rl_piliangdownload);
        RelativeLayout rlCombine = (RelativeLayout) view.findViewById(R.id.rl_combinenote);
        RelativeLayout rlShare = (RelativeLayout) view.findViewById(R.id.rl_share);
        RelativeLayout rlExport = (RelativeLayout) view.findViewById(R.id.rl_exportair);
        RelativeLayout rlImport = (RelativeLayout) view.findViewById(R.id.rl_importnote);
        if (currentMode == MODE_LOCAL || currentMode == MODE_STAR) {
            rlCreate.setVisibility(View.VISIBLE);
            rlDelete.setVisibility(View.VISIBLE);
            rlDownload.setVisibility(View.GONE);
            rlCombine.setVisibility(View.VISIBLE);
            rlShare.setVisibility(View.VISIBLE);
            rlExport.setVisibility(View.VISIBLE);
            rlImport.setVisibility(View.GONE);
        }
        if (currentMode == MODE_AIR) {
            rlCreate.setVisibility(View.GONE);
            rlDelete.setVisibility(View.VISIBLE);
            rlDownload.setVisibility(View.VISIBLE);
            rlCombine.setVisibility(View.GONE);
            rlShare.setVisibility(View.GONE);
            rlExport.setVisibility(View.GONE);
            rlImport.setVisibility(View.GONE);
            view.findViewById(R.id.line1).setVisibility(View.GONE);
            view.findViewById(R.id.line2).setVisibility(View.GONE);
        }
    }


    /**
     * Binds the toolbar, title and avatar views, wires the drawer and sizes the navigation panel.
     * onResume later fills the avatars and user name.
     */
    public void initToolbar() {
        titleView = (TextView) findViewById(R.id.tv_tb_title);
        titleView.setText(R.string.title_note_local);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        navAvatar = (RoundAngleImageView) findViewById(R.id.roundView_nav);
        usernameView = (TextView) findViewById(R.id.tv_username);
        toolbarAvatar = (RoundAngleImageView) findViewById(R.id.roundView_tb);
        setSupportActionBar(toolbar);
        findViewById(R.id.roundView_tb).setOnClickListener(this);


        // 初始化DrawerLayout，用于实现侧滑菜单效果
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle keeps the drawer and toolbar in sync. Its indicator is turned off below, so
        // the drawer opens from the toolbar avatar's click.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.please_open_the_camera_permissions, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerOpen = true;
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        toggle.syncState();// 同步抽屉指示器状态
        toggle.setDrawerIndicatorEnabled(false);// 不显示导航左侧的那个箭头
        navView = (NavigationView) findViewById(R.id.nav_view);
        ViewGroup.LayoutParams params = navView.getLayoutParams();
        // The drawer is two thirds of the screen width in integer pixels. For example, a 1080 px
        // wide screen gives 1080 * 2 / 3 = 720 px.
        params.width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        navView.setLayoutParams(params);

        // Attaches a BadgeView to the settings label with white text at size 3.
        BadgeView badge = new BadgeView(this);
        badge.bindTarget(findViewById(R.id.tv_set))
                .setBadgeTextColor(Color.WHITE)
                .setBadgeTextSize(3.0F, true);


        // While drawerOpen is true, touches on R.id.right are passed to navView. Otherwise false
        // is returned so the touch goes through normal dispatch.
        findViewById(R.id.right).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (drawerOpen) {
                    return navView.dispatchTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * One BroadcastReceiver instance handles pen connection and data events and switches on the
     * action string. It is registered several times with different filters below, and onDestroy
     * unregisters it.
     */
    private void registerReceivers() {
        bleReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    // A successful connection ends the periodic rescan started by
                    // autoConnectIfBound.
                    case "action.connected.one.device":
                        stopReconnectTimer();
                        break;
                    // After binding, the toolbar shows the connected icon, the drawer shows the
                    // stored device name and the bound panel takes the place of quick-bind.
                    case "action.ble.command.bind.success":
                        findViewById(R.id.iv_tb_lianjie).setBackgroundResource(R.mipmap.np_lianjie);
                        ((TextView) findViewById(R.id.tv_renameble_content)).setText(PrefUtils.getBleDeviceName());
                        findViewById(R.id.ll_havebound).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_fastbind).setVisibility(View.GONE);
                        break;

                    // The reverse of a bind success: disconnected icon, bound panel hidden,
                    // quick-bind entry shown.
                    case "action.stop.connect":
                        findViewById(R.id.iv_tb_lianjie).setBackgroundResource(R.mipmap.np_lianjie_no);
                        findViewById(R.id.ll_havebound).setVisibility(View.GONE);
                        findViewById(R.id.rl_fastbind).setVisibility(View.VISIBLE);
                        break;

                    case "Timer.For.10.Seconds":

                        break;

                    case "action.receive.message":

                        break;
                    case "action.stop.blescan":

                        break;
                    case "action.receive.ble.smartpage.date":
                        // The size extra defaults to -1 when it is missing. A missing extra
                        // therefore opens the saving dialog, like any nonzero size, and only an
                        // explicit 0 shows the no-data toast.
                        long receivedPageSize = intent.getLongExtra("intent.extra.long.ble.smart.page.date.size", -1);
                        if (receivedPageSize == 0) {
                            Toast.makeText(context, R.string.jn_nodate, Toast.LENGTH_SHORT).show();
                        } else {
                            showSavingDialog();
                        }
                        break;
                }
            }
        };


        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connected.one.device");
        filter.addAction("action.ble.command.bind.success");
        filter.addAction("action.stop.connect");
        registerReceiver(bleReceiver, filter);


        // The same receiver is registered once per extra action, each with its own single-action
        // filter.
        registerReceiver(bleReceiver, new IntentFilter("Timer.For.10.Seconds"));
        registerReceiver(bleReceiver, new IntentFilter("action.receive.message"));
        registerReceiver(bleReceiver, new IntentFilter("action.stop.blescan"));
        registerReceiver(bleReceiver, new IntentFilter("action.receive.ble.smartpage.date"));
    }


    /**
     * The scan receiver is created once and forwards to BleManager's connectCallback. It listens
     * for classic discovery's device-found and discovery-finished broadcasts.
     */
    private void registerScanReceiver() {
        if (scanReceiver == null) {
            scanReceiver = new com.vise.basebluetooth.receiver.ScanBroadcastReceiver(BleManager.getInstance().connectCallback);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        registerReceiver(scanReceiver, filter);
    }


    /**
     * Starts BLEService, prepares the adapter and turns Bluetooth on when it is off, then checks
     * permissions. Any exception from checkPermissions is ignored, so service startup still
     * finishes.
     */
    private void startBleService() {

        Intent intent = new Intent(this, BLEService.class);
        startService(intent);

        BleManager.getInstance().initAdapter();

        if (!BleManager.getInstance().isBluetoothEnabled()) {
            BleManager.getInstance().setBluetoothEnabled(true);
        }

        try {
            checkPermissions();
        } catch (Exception e) {

        }

    }


    /**
     * From Android M on, permissions are requested at runtime. Below M they are granted at
     * install, so auto-connect starts directly.
     */
    private void checkPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态权限申请
            requestBluetoothPermissions(this);
        } else {
            autoConnectIfBound();
        }

    }


    /**
     * Auto-connect starts here only when BLUETOOTH_ADMIN is already granted. When that permission
     * must be requested, this method does not start it. Coarse location is requested separately
     * and does not decide whether auto-connect starts.
     */
    private void requestBluetoothPermissions(Activity activity) {
        String[] blePermissions = new String[]{Manifest.permission.BLUETOOTH_ADMIN};
        String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        try {
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int blePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN);
            int locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (blePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, blePermissions, BLE_PERMISSION_REQUEST);
            } else {
                autoConnectIfBound();
            }

            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, locationPermissions, LOCATION_PERMISSION_REQUEST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The SP_BLE_DEVICENAMEANDMAC preference holds "name#mac" (see showRenameBleDialog). Its
     * presence alone means a pen was bound before, which starts the periodic reconnect.
     */
    private void autoConnectIfBound() {
        String deviceInfo = PrefUtils.getString("SP_BLE_DEVICENAMEANDMAC", null);
        if (deviceInfo != null) {//有绑定过
            startReconnectTimer();
        }
    }


    /**
     * Runs on the Timer's background thread every 5 s. When Bluetooth is on, it closes any GATT
     * connection and restarts scanning from a stopped state. When Bluetooth is off, it does
     * nothing.
     */
    private void refreshBleConnection() {
        if (BleManager.getInstance().isBluetoothEnabled()) {
            BleManager.getInstance().closeGatt();
            BleManager.getInstance().stopScan();
            BleManager.getInstance().startScan();
        }
    }

    /**
     * Schedules refreshBleConnection with no initial delay and then every 5000 ms. It must be
     * stopped before it is started again, because Timer.schedule rejects a task that is already
     * scheduled.
     */
    private void startReconnectTimer() {
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
        }
        if (reconnectTask == null) {
            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    refreshBleConnection();
                }
            };
        }
        if (reconnectTimer != null && reconnectTask != null) {
            reconnectTimer.schedule(reconnectTask, 0L, 5000L);
        }
    }

    /**
     * Cancels both objects and drops the references so the next startReconnectTimer builds new
     * ones.
     */
    private void stopReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    /**
     * Opens the greenDAO database named "note" for writing. The session and the point and page
     * DAOs are published as IApplication statics, which the list loading and collect/rename code
     * use. Each call replaces them with new instances.
     */
    private void initDatabase() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "note");
        // 创建DaoMaster对象
        DaoMaster master = new DaoMaster(helper.getWritableDatabase());
        // 创建DaoSession
        IApplication.daoSession = master.newSession();
        // 获取DAO（数据访问对象）
        IApplication.pointEntityDao = IApplication.daoSession.getPointEntityDao();
        IApplication.pageEntityDao = IApplication.daoSession.getPageEntityDao();
    }


    /**
     * Of the search callbacks, only onEditClick acts: tapping the field opens ActivityNoteOption
     * in search mode with the current source. Focus is cleared and the search button is hidden, so
     * no search runs on this screen.
     */
    private void initSearch() {

        searchEdit = (SearchEditText) findViewById(R.id.searchedittext);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEdit.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {

            @Override
            public void onSearchClick(View v) {

            }

            @Override
            public void onTextChanged(Editable s) {

            }

            @Override
            public void onFocusChanged(boolean isFocused) {
            }

            @Override
            public void onEditClick() {
                optionIntent = new Intent(context, ActivityNoteOption.class);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_OPERATION, ActivityNoteOption.OP_SEARCH);
                optionIntent.putExtra(ActivityNoteOption.EXTRA_FROM, currentMode == MODE_AIR ? ActivityNoteOption.FROM_AIR : ActivityNoteOption.FROM_LOCAL);
                startActivity(optionIntent);
            }
        });
        searchEdit.clearFocus();
        findViewById(R.id.statebutton_search).setVisibility(View.GONE);
    }


    /**
     * photoAdapter is created only once and wrapped in LoadMoreAdapter, which adds the footer. The
     * list starts as a 2-column grid with 20 spacing, and swipe-to-refresh starts disabled to
     * match the initial local mode.
     */
    private void initRecycler() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(photoList, handler, ActivityNoteOption.EXTRA_OPERATION, context);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.progressbar_refresh_head_color));
        swipeRefresh.setEnabled(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(20));
        noteAdapter = new LoadMoreAdapter(photoAdapter);
        // The screen starts as a 2-column grid, and gridMode says so.
        IApplication.gridMode = true;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(noteAdapter);


        // Pull-to-refresh restarts paging at page 0 with size 10 and replaces the list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 0;
                pageSize = 10;
                loadingMore = false;
                swipeRefresh.setRefreshing(true);
                loadNetworkNotes();
            }
        });

        // Load-more is skipped while a refresh is running, so a next-page request never overlaps a
        // first-page request.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (!swipeRefresh.isRefreshing()) {
                    // pageNo is advanced before the request; a failed load-more steps it back.
                    pageNo++;
                    loadingMore = true;
                    noteAdapter.setFooterState(noteAdapter.stateLoading);
                    loadNetworkNotes();
                }
            }
        });

        // Rename is blocked in air mode, and collecting works only in local and starred modes,
        // because both act on local PageEntity rows.
        photoAdapter.setListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                showPicture(position);
            }

            @Override
            public void onNameClick(View view, int position) {
                if (currentMode != MODE_AIR) {
                    showRenameDialog(view, position);
                }
            }

            @Override
            public void onCollectClick(View view, int position) {
                if (currentMode == MODE_LOCAL || currentMode == MODE_STAR) {
                    toggleCollect(view, position);
                }
            }

            @Override
            public void onSelectClick(View view, int position) {
            }
        });
    }


    /**
     * Air mode resets to page 0 in replace mode before loading and hides the search field. The
     * other modes reload from disk and show it.
     */
    private void refreshList() {
        if (currentMode == MODE_AIR) {
            pageNo = 0;
            loadingMore = false;
            loadNetworkNotes();
            searchEdit.setVisibility(View.GONE);
        } else {
            loadLocalPages();
            searchEdit.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds photoList from the image directory, newest first. Each file name must parse as a
     * millisecond timestamp. A file without a PageEntity row is skipped. A header row with the
     * "yyyy.MM.dd" date comes before the first page of each date. Because the files are sorted
     * newest first, each day's pages follow their header. In starred mode only collected pages are
     * kept, so a date gets a header only if it has a collected page.
     */
    private void loadLocalPages() {
        photoList.clear();

        DatabaseUtils.getUserPage();
        List<File> files = FileUtils.listFilesWithSuffix(AppUtils.getImageDir(), "");
        if (files != null) {
            Collections.sort(files, new FileComparator());
            HashMap<Object, Boolean> dateMaps = new HashMap<>();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                String fileName = file.getName(); // 获得文件名
                PageEntity item = DatabaseUtils.getOneOfPage(fileName);
                if (item != null) {
                    String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(fileName)));
                    if (currentMode == MODE_LOCAL) {
                        if (!dateMaps.containsKey(date)) {
                            dateMaps.put(date, true);
                            photoList.add(new PhotoDataBean(date, 1, "", "", item.isSmartPage(), item.isCollect()));
                        }
                        photoList.add(new PhotoDataBean(file.getPath(), 0, item.getId(), fileName, item.isSmartPage(), item.isCollect()));
                    } else if (currentMode == MODE_STAR) {
                        if (item.isCollect()) {
                            if (!dateMaps.containsKey(date)) {
                                dateMaps.put(date, true);
                                photoList.add(new PhotoDataBean(date, 1, "", "", item.isSmartPage(), item.isCollect()));
                            }
                            photoList.add(new PhotoDataBean(file.getPath(), 0, item.getId(), fileName, item.isSmartPage(), item.isCollect()));
                        }
                    }
                }
            }
        }
        noteAdapter.refreshData();
    }


    /**
     * Sets the selected flag and the selection-visible flag on every row, headers included, then
     * refreshes the adapter.
     */
    private void setAllSelected(boolean isAllSelected, boolean visible) {
        int size = photoList.size();
        for (int i = 0; i < size; i++) {
            photoList.get(i).setSelect(isAllSelected);
            photoList.get(i).setSelectShow(visible);
        }
        noteAdapter.refreshData();
    }


    /**
     * Registers a listener whose undo and redo callbacks do nothing. onDestroy removes it.
     */
    private void registerUndoRedoListener() {
        undoRedoListener = new UndoRedoStateListener() {

            @Override
            public void onUndoStateChanged(boolean canUndo) {
            }

            @Override
            public void onRedoStateChanged(boolean canRedo) {
            }
        };
        UndoRedoStateRegistry.addListener(undoRedoListener);
    }


    /**
     * Opens the viewer on a single image. Cloud rows use the server URL joined with the image URL,
     * and local rows use pathOrdate, which holds the file path for page rows.
     */
    private void showPicture(int position) {
        PhotoDataBean item = photoList.get(position);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(item.isCloudStorage() ? ServerHost.of(Constants.SERVER_URL) + item.getImageUrl() : item.pathOrdate);

        PictureConfig config = new PictureConfig.Builder()
                .setImageUrls(imageUrls)
                .setStartIndex(0)
                .setDirName("pictureviewer")
                .setShowIndicator(false)
                .setEnableDownload(false)
                .setErrorImage(R.mipmap.ic_launcher)
                .build();
        ImagePagerActivity.start(this, config, item);
    }

    /**
     * Flips the collect flag on both the PageEntity row, found by the row's time, and the
     * in-memory bean, saves the row and swaps the star icon. The toast follows the old value: a
     * page that was collected shows the cancelled message.
     */
    private void toggleCollect(View view, int position) {
        PhotoDataBean item = photoList.get(position);
        PageEntity page = DatabaseUtils.getOneOfPage(item.getTime());
        boolean isCollect = page.isCollect();
        page.setCollect(!isCollect);
        item.setCollect(!isCollect);
        IApplication.pageEntityDao.update(page);
        ((ImageView) view).setImageResource(!isCollect ? R.mipmap.np_home_collect_select : R.mipmap.np_home_collect_normal);
        ToastUtils.showToastInContext(this, isCollect ?
                ResourceUtils.getResources().getString(R.string.jn_collectccancel) :
                ResourceUtils.getResources().getString(R.string.jn_collectsuccess));

    }


    /**
     * A modal input dialog that outside touches do not close. The name must be 1 to 7 characters.
     * An empty name or a longer one shows a toast and keeps the dialog open.
     * AppUtils.limitInputFilters is applied to the field.
     */
    private void showRenameDialog(final View itemView, final int position) {
        final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_inputtext_view, null);

        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.textView6);
        textView.setText(getResources().getString(R.string.jn_pleaseinsertname));
        final EditText nameEdit = (EditText) view.findViewById(R.id.et_pagename);
        AppUtils.limitInputFilters(nameEdit);

        final StateButton ok = (StateButton) view.findViewById(R.id.statebutton_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.jn_cantnull, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 7) {
                    Toast.makeText(context, R.string.jn_toolong, Toast.LENGTH_SHORT).show();
                } else {
                    renamePage(itemView, position, name);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                }
            }
        });


        final StateButton cancle = (StateButton) view.findViewById(R.id.statebutton_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Saves the new name on the PageEntity row, shows it on the tapped label and renames both
     * files to "time_name". For example, time "123" and name "Ab" give "123_Ab" in the image
     * directory and "123_Ab.note" in the note directory.
     */
    private void renamePage(View view, int position, String name) {
        PhotoDataBean item = photoList.get(position);
        String time = item.getTime();
        String fileName = item.getFileName();
        PageEntity page = DatabaseUtils.getOneOfPage(time);
        page.setName(name);
        IApplication.pageEntityDao.update(page);

        ((TextView) view).setText(name);
        FileUtils.renameFile(AppUtils.getImageDir() + "/" + fileName, AppUtils.getImageDir() + "/" + time + "_" + name);
        FileUtils.renameFile(AppUtils.getNoteDir() + "/" + fileName + ".note", AppUtils.getNoteDir() + "/" + time + "_" + name + ".note");
    }


    /**
     * penMode and penColor are static on MySurface1View, so these values are shared by every
     * instance of it. The surface's size is registered with ScreenScale.
     */
    private void initDrawSurface() {
        drawSurface = (MySurface1View) findViewById(R.id.mysurfaceview);
        ScreenScale.observeViewSize(drawSurface);
        MySurface1View.penMode = 1;
        MySurface1View.penColor = ResourceUtils.getColor(R.color.pen_color_black);
        drawSurface.setPaint(null);
    }


    /**
     * true sends the version query and marks penPagesSaved false only when already connected. false
     * sends mode 0. Either way, a send that succeeds sets isSelectionLocked.
     */
    private void sendSyncCommand(boolean queryVersion) {

        boolean result;
        if (queryVersion) {
            result = BleManager.getInstance().sendPacket(Constants.CMD_QUERY_VERSION);
            if (BleManager.getInstance().connectionState == BleManager.getInstance().STATE_CONNECTED) {
                IApplication.penPagesSaved = false;
            } else {
                Toast.makeText(this, R.string.jn_noconnect, Toast.LENGTH_SHORT).show();
            }
        } else {
            result = BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_0);
        }
        if (result) {
            IApplication.isSelectionLocked = true;
        }

    }


    /**
     * Shows a cancellable progress dialog with a 600 countdown while the pen sends pages. Each
     * tick checks penPagesSaved. The timer is cancelled once the dialog has been closed from
     * outside, and the dialog is dismissed when the countdown ends.
     */
    private void showSavingDialog() {
        new ProgressDialogBuilder(
                this, R.layout.inflate_progressdialog, 0.5f)
                .setCancelable(true)
                .setMessage(getResources().getString(R.string.jn_savingNwait))
                .setTipText(getResources().getString(R.string.jn_tip_stop))
                .setShowCountdown(true)
                .setAnimationStyle(R.style.DialogAnimationSlidBottom)
                .setCountdown(600, new ProgressDialogBuilder.OnCountdownListener() {
                    @Override
                    public void onFinish(Dialog dialog, TextView countDownTxv) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onTick(CountDownTimer timer, Dialog dialog, TextView countDownTxv, Long second) {
                        // Checked on every tick: once IApplication.penPagesSaved is true, the dialog
                        // closes, mode 0 is sent and the list reloads.
                        if (IApplication.penPagesSaved) {
                            dialog.dismiss();
                            BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_0);
                            pendingSync = false;
                            refreshList();
                        }
                        // Runs after the penPagesSaved check. It also catches the dismiss made
                        // just above on the same tick, so the timer stops after pages are saved.
                        if (!dialog.isShowing()) {//被外部关闭,取消定时器
                            timer.cancel();
                        }
                    }
                })
                .setStopButton(false, new ProgressDialogBuilder.OnStopListener() {

                    // Stopping clears BleManager's receiveBuffer, closes the dialog and sends mode
                    // 0. The list is not reloaded on this path.
                    @Override
                    public void onStop(Context context, Dialog dialog, int which) {
                        BleManager.getInstance().receiveBuffer = null;
                        dialog.dismiss();
                        BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_0);
                        pendingSync = false;
                    }
                })
                .build()
                .show();
    }


    /**
     * Does nothing unless a user is logged in. It sends the user's token with pageNo and pageSize,
     * runs the request on the IO scheduler and delivers the result on the main thread.
     * bindLifecycle ties the request to this activity. The refresh spinner is shown only for
     * first-page loads, because load-more shows the footer instead.
     */
    private void loadNetworkNotes() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            String token = userManager.getUser().getToken();
            if (!loadingMore) {
                swipeRefresh.setRefreshing(true);
            }
            Map<String, Object> queryParams = new HashMap<>();
            queryParams.put("pageNo", pageNo);
            queryParams.put("pageSize", pageSize);
            ApiClient.create().getApiService()
                    .getAllNote(token, queryParams)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<ResultBean<ArrayList<FileBean>>>bindLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver<ResultBean<ArrayList<FileBean>>>() {
                        @Override
                        public void handleSuccess(ResultBean<ArrayList<FileBean>> data) {

                            // The footer goes to stateLoading before a load-more request and to
                            // stateIdle after it returns. stateEnd is set only when a later page
                            // comes back with null data. A null first page empties the list.
                            if (data.getResultData() != null) {
                                showNetworkNotes(data.getResultData());
                            } else if (data.getResultData() == null && pageNo > 0) {
                                noteAdapter.setFooterState(noteAdapter.stateEnd);
                            } else {
                                swipeRefresh.setRefreshing(false);
                                photoList.clear();
                                noteAdapter.refreshData();
                            }
                        }

                        // Server-reported failure. A load-more steps pageNo back and returns the
                        // footer to idle so the page can be asked for again. A first-page failure
                        // empties the list. The status code then goes to ErrorHandler.
                        @Override
                        public void handleFailure(ResultBean<ArrayList<FileBean>> data) {
                            if (loadingMore) {
                                pageNo--;
                                noteAdapter.setFooterState(noteAdapter.stateIdle);
                            } else {
                                photoList.clear();
                                swipeRefresh.setRefreshing(false);
                            }
                            noteAdapter.refreshData();
                            ErrorHandler.handleErrorCode(data.getStatus());

                        }

                        // Applies the same rollback as handleFailure. A JsonSyntaxException is
                        // treated as a lost session: the user is logged out and LoginActivity
                        // starts from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        @Override
                        public void onError(Throwable e) {
                            if (loadingMore) {
                                pageNo--;
                                noteAdapter.setFooterState(noteAdapter.stateIdle);
                            } else {
                                photoList.clear();
                                swipeRefresh.setRefreshing(false);
                            }
                            noteAdapter.refreshData();
                            if (e instanceof JsonSyntaxException) {
                                UserManager.getInstance().logout();
                                Toast.makeText(context, R.string.jn_been_logout, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IApplication.getAppContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                IApplication.getAppContext().startActivity(intent);
                            }
                        }
                    });
        }
    }


    /**
     * Server file names are "timestamp_name" or just "timestamp". For example, "123_Ab" gives
     * timeStamp "123" and nickName "Ab". Rows are sorted newest first, and a header is added for
     * each new date in this batch. Cloud rows carry the image URL, time and size. Load-more
     * appends the rows and resets the footer; otherwise they replace the list and the spinner
     * stops.
     */
    private void showNetworkNotes(ArrayList<FileBean> list) {
        List<PhotoDataBean> netFiles = new ArrayList<>();
        if (list != null) {
            Collections.sort(list, new FileBeanComparator());
            HashMap<Object, Boolean> dateMaps = new HashMap<>();
            for (FileBean file : list) {
                String fileName = file.getFilename();
                String timeStamp = "";
                String nickName = "";
                if (fileName.contains("_")) {
                    timeStamp = fileName.split("_")[0];
                    nickName = fileName.split("_")[1];
                } else {
                    timeStamp = fileName;
                }
                String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.parseLong(timeStamp)));
                if (!dateMaps.containsKey(date)) {
                    dateMaps.put(date, true);
                    netFiles.add(new PhotoDataBean(date, 1, "", "", false));
                }

                PhotoDataBean item = new PhotoDataBean(file.getImageurl(), 0, nickName, timeStamp, false);
                item.setCloudStorage(true);
                item.setFileSize(file.getFilesize());
                netFiles.add(item);
            }
        }
        if (loadingMore) {
            photoList.addAll(netFiles);
            noteAdapter.setFooterState(noteAdapter.stateIdle);
        } else {
            photoList.clear();
            photoList.addAll(netFiles);
            swipeRefresh.setRefreshing(false);
        }
        noteAdapter.refreshData();
    }

    /**
     * Starts two separate downloads: the note file goes to the note directory as filename +
     * current millis + ".note", and the image goes to the image directory as filename + current
     * millis. Progress and errors are only logged.
     */
    public void downloadNote(FileBean item) {
        RxRequest.downloadToPath(item.getFileurl(), AppUtils.getNoteDir(), item.getFilename() + System.currentTimeMillis() + ".note")
                .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(this) {

                    @Override
                    protected void _onNext(String str) {
                        Log.i("retrofit", "onNext=======>" + str);
                    }

                    @Override
                    protected void _onProgress(Integer t) {
                        Log.i("retrofit", "onProgress=======>" + t);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    protected void _onError(int code, String msg) {
                        Log.i("retrofit", "onProgress=======>" + msg);
                    }
                });
        RxRequest.downloadToPath(item.getImageurl(), AppUtils.getImageDir(), item.getFilename() + System.currentTimeMillis())
                .subscribe(new com.jimi_wu.easyrxretrofit.subscriber.DownLoadSubscriber(this) {

                    @Override
                    protected void _onNext(String str) {
                        Log.i("retrofit", "onNext=======>" + str);
                    }

                    @Override
                    protected void _onProgress(Integer t) {
                        Log.i("retrofit", "onProgress=======>" + t);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    protected void _onError(int code, String msg) {
                        Log.i("retrofit", "onProgress=======>" + msg);
                    }
                });
    }


    /**
     * Sorts files newest first by the numeric value of their names. For example, names "1000" and
     * "2000" give 1000 - 2000 = -1000, which is at most 0, so the result is 1 and "2000" comes
     * before "1000".
     */
    public static class FileComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTimestamps((File) o1, (File) o2);
        }

        public int compareTimestamps(File file1, File file2) {
            String time1 = file1.getName();
            String time2 = file2.getName();
            Long timestamp1 = Long.parseLong(time1);
            Long timestamp2 = Long.parseLong(time2);
            return (timestamp1 - timestamp2) <= 0L ? 1 : -1;
        }
    }

    /**
     * Sorts newest first like FileComparator, but on the part of the name before the first "_".
     * For example, "123_Ab" is compared as 123.
     */
    public static class FileBeanComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTimestamps((FileBean) o1, (FileBean) o2);
        }

        public int compareTimestamps(FileBean file1, FileBean file2) {
            String timeStamp1 = file1.getFilename().split("_")[0];
            String timeStamp2 = file2.getFilename().split("_")[0];
            Long t1 = Long.parseLong(timeStamp1);
            Long t2 = Long.parseLong(timeStamp2);
            return (t1 - t2) <= 0L ? 1 : -1;
        }
    }


    /**
     * Renames the connected pen. The name must be 1 to 5 characters and is sent as a string over
     * BLE. When a MAC is stored, the preference becomes name + "#" + MAC, and the drawer label is
     * reloaded from it. The keyboard opens when the dialog shows.
     */
    private void showRenameBleDialog() {

        final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_inputtext_view, null);

        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) view.findViewById(R.id.textView6);
        textView.setText(ResourceUtils.getString(R.string.jn_ble_rename));

        final EditText nameEdit = (EditText) view.findViewById(R.id.et_pagename);
        final StateButton ok = (StateButton) view.findViewById(R.id.statebutton_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String name = nameEdit.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(context, R.string.jn_cantnull, Toast.LENGTH_SHORT).show();
                } else if (name.length() > 5) {
                    Toast.makeText(context, R.string.jn_toolong, Toast.LENGTH_SHORT).show();
                } else {
                    BleManager.getInstance().sendString(name);
                    dialog.dismiss();

                    String mac = PrefUtils.getBleMacAddress();
                    if (mac != null) {
                        PrefUtils.saveString("SP_BLE_DEVICENAMEANDMAC", name + "#" + mac);
                    }
                    TextView textView = (TextView) findViewById(R.id.tv_renameble_content);
                    textView.setText(PrefUtils.getBleDeviceName());
                    dialog.dismiss();
                }
            }
        });


        final StateButton cancle = (StateButton) view.findViewById(R.id.statebutton_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 弹出输入法
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();

    }


    /**
     * Flips and saves only the collect flag of the PageEntity row for the bean's time. Unlike
     * toggleCollect, it leaves the bean and its icon unchanged.
     */
    private void toggleCollectBean(PhotoDataBean bean) {
        PageEntity page = DatabaseUtils.getOneOfPage(bean.getTime());
        boolean isCollect = page.isCollect();
        page.setCollect(!isCollect);
        IApplication.pageEntityDao.update(page);
        ToastUtils.showToastInContext(this, isCollect ?
                ResourceUtils.getResources().getString(R.string.jn_collectccancel) :
                ResourceUtils.getResources().getString(R.string.jn_collectsuccess));

    }


    /**
     * Two back presses within 2000 ms exit. For example, a first press at t shows the prompt; a
     * second at t + 1500 exits, while one at t + 2500 shows the prompt again and restarts the
     * window. Exiting calls finish and then System.exit(0), which ends the process.
     */
    public void handleBackExit() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this.getApplicationContext(), R.string.jn_exit_prompt, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0); // 确保进程完全终止
        }
    }


}
