/*
 * Reopens a stored note page so more can be drawn on it. loadNote reads the page record and
 * replays its stored strokes onto the drawing surface on a loader thread. A second thread, run,
 * takes pen points queued in IApplication.pendingPoints and feeds them through drawPoint. Each
 * finished stroke is added both to strokes (its point list) and to drawingInfos (a path/paint
 * snapshot), and undo/redo move these in pairs to and from the redo lists under the activity lock.
 * Saving writes an image and the strokes on a background thread, and a countdown dialog polls
 * saveDone to return to the main screen.
 */
package com.gn.nazapad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.R;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.entity.DrawingInfo;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.PointCodec;
import com.gn.nazapad.utils.PrefUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.DialogBuilder;
import com.gn.nazapad.view.EditColorView;
import com.gn.nazapad.view.EditPensizeView;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.TabIndicator;
import com.gn.nazapad.view.TopTitleView;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Runnable side is the pen-point drain loop that loadNote starts on its own thread; the
 * running flag keeps it going until onDestroy clears it.
 */
public class ReeditActivity extends AppCompatActivity implements View.OnClickListener, Runnable {
    /**
     * Static, so it holds the surface found by the most recent onCreate; every drawing, redraw and
     * save step here goes through it.
     */
    private static MySurface1View drawingSurface;
    private TopTitleView titleView;
    /**
     * Key read from the "jn_note_time" extra; it finds the page and its stored strokes, and
     * finishToMain uses it to delete that note and its image.
     */
    private String noteTime;
    /**
     * Built with + "", so a null page name becomes the text "null" rather than null.
     */
    private String pageName;
    /**
     * Set true in onCreate before the posted load starts the drain thread, and false in onDestroy
     * to end that loop.
     */
    private boolean running;
    /**
     * Written by the save thread only after both the image and the database insert succeed; the
     * saving dialog polls it each tick.
     */
    private boolean saveDone;
    /**
     * Number of leading snapshots undo never removes, read from the page in loadNote.
     */
    private int undoLimit;
    /**
     * Set only from a successful upload response; otherwise it stays null.
     */
    String uploadedNoteId;
    // 笔记点数据
    // strokes是有序的，代表一系列笔画的最终顺序和正确性
    // currentStroke存储正在绘制的笔画点，每完成一笔即存入strokes，并重新分配
    private List<List<PointEntity>> strokes = new ArrayList<>();
    /**
     * Parallel to redoDrawingInfos: the same index holds the points and the snapshot of one undone
     * stroke, and both are replaced with empty lists when a new pen stroke starts.
     */
    private List<List<PointEntity>> redoStrokes = new ArrayList<>();
    private List<PointEntity> currentStroke = new ArrayList<>();
    private List<List<PointEntity>> pendingStrokes = new ArrayList<>();
    private long startTime = 0;
    /**
     * A colour resource id, not an ARGB value; applyPen resolves it through ResourceUtils, and it
     * is also the key into colorViewsByResId.
     */
    private int penColor = R.color.pen_color_black;
    /**
     * Kept to the keys of penSizeViewsByWidth (1, 4, 6, 8, 10, 12) so the pen tab can find and
     * highlight the current size view.
     */
    private int penWidth = 1;
    /**
     * Kept to the keys of eraserSizeViewsByWidth (10 to 60 in steps of 10); the default 60 matches
     * the last eraser view.
     */
    private int eraserWidth = 60;
    /**
     * Set by the loader thread when replay ends; the loading dialog polls it to know when to
     * redraw and close.
     */
    private boolean strokesLoaded = false;

    // 绘图命令集合，用来实现redo, undo
    private ArrayList<DrawingInfo> drawingInfos;
    /**
     * Snapshots of undone strokes; the last element is the most recent undo and is the first one
     * redo restores.
     */
    private ArrayList<DrawingInfo> redoDrawingInfos;


    // region 控件
    TabIndicator tabPen;
    TabIndicator tabErase;
    TabIndicator tabUndo;
    TabIndicator tabRedo;
    TabIndicator tabCut;
    /**
     * Used by selectTab so at most one top tab shows focus at a time.
     */
    ArrayList<TabIndicator> tabIndicators;

    EditColorView colorBlack;
    EditColorView colorGray;
    EditColorView colorRed;
    EditColorView colorGrass;
    EditColorView colorBlue;
    EditColorView colorOrange;
    EditColorView colorLightRed;
    EditColorView colorGreen;
    EditColorView colorYellow;
    EditColorView colorYoung;
    ArrayList<EditColorView> colorViews;
    /**
     * Lets the pen tab find the swatch for the remembered penColor and highlight it again when the
     * panel reopens.
     */
    HashMap<Integer, EditColorView> colorViewsByResId;

    EditPensizeView penSize1;
    EditPensizeView penSize2;
    EditPensizeView penSize3;
    EditPensizeView penSize4;
    EditPensizeView penSize5;
    EditPensizeView penSize6;
    ArrayList<EditPensizeView> penSizeViews;
    /**
     * Maps each allowed pen width to its size view so the pen tab can reselect the current width.
     */
    HashMap<Integer, EditPensizeView> penSizeViewsByWidth;

    EditPensizeView eraserSize1;
    EditPensizeView eraserSize2;
    EditPensizeView eraserSize3;
    EditPensizeView eraserSize4;
    EditPensizeView eraserSize5;
    EditPensizeView eraserSize6;
    ArrayList<EditPensizeView> eraserSizeViews;
    /**
     * Maps each allowed eraser width to its size view so the eraser tab can reselect the current
     * width.
     */
    HashMap<Integer, EditPensizeView> eraserSizeViewsByWidth;
    // endregion 控件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reedit2);
        initTitle();
        initTabs();
        initColorViews();
        initPenSizeViews();
        initEraserViews();
        initDrawingSurface();

        // Shown first: its ticks poll strokesLoaded, and it redraws the replayed strokes once
        // loading ends.
        showLoadingDialog();
        // The posted task runs on the main thread only after onCreate returns; the 200 ms sleep
        // holds that thread before loadNote starts the loader and drain threads.
        drawingSurface.post(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(200);
                loadNote();
            }
        });


        // This is set before the posted task can run, so the drain loop started in loadNote sees
        // running as true and does not exit at once.
        running = true;


        IApplication.smartPageEnabled = false;
    }

    @Override
    public void run() {
        // A busy poll: it spins until onDestroy clears running. Points with intype 0 are taken off
        // the queue and dropped without drawing.
        while (running) {
            if (!IApplication.pendingPoints.isEmpty()) {
                PointEntity pen = IApplication.pendingPoints.poll();
                // poll can still yield null when the queue empties between the check and the call.
                if (pen != null && pen.getIntype() != 0) {
                    drawPoint(pen);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // region 顶部选项
            case R.id.tab_cut:  // 剪刀
                // Scissors only takes the tab focus and closes the tool panels; nothing else
                // changes here.
                selectTab(tabCut);
                setModeVisible(3);  // 关闭编辑界面
                break;
            case R.id.tab_last:  // 撤销
                // 清除所有标签的选中状态，同时关闭工具面板
                selectTab(null);
                // Undo never removes the first undoLimit snapshots. With undoLimit 3 and 5
                // snapshots, two undos succeed and the third only unfocuses the tab. The lists
                // are changed under the lock the drain thread's drawPoint holds.
                synchronized (this) {
                    if (drawingInfos != null && drawingInfos.size() > undoLimit) {
                        // The last snapshot and the last point list are taken off together and
                        // pushed to the redo lists as one pair, so both sides keep matching
                        // indexes.
                        pushRedo(drawingInfos.remove(drawingInfos.size() - 1), strokes.remove(strokes.size() - 1));
                        // The surface is repainted from the snapshots that remain, which drops the
                        // undone stroke from view.
                        drawingSurface.redraw(drawingInfos);
                        tabUndo.setCurrentFocus(true);
                    } else {
                        tabUndo.setCurrentFocus(false);
                    }
                }
                setModeVisible(3);
                break;
            case R.id.tab_next:  // 重做
                selectTab(null);
                synchronized (this) {
                    if (redoDrawingInfos != null && redoDrawingInfos.size() > 0) {
                        // Takes back the most recently undone pair and appends it to the live
                        // lists, so a following undo would remove it again.
                        pushUndo(redoDrawingInfos.remove(redoDrawingInfos.size() - 1), redoStrokes.remove(redoStrokes.size() - 1));
                        drawingSurface.redraw(drawingInfos);
                        tabRedo.setCurrentFocus(true);
                    } else {
                        tabRedo.setCurrentFocus(false);
                    }
                }
                setModeVisible(3);
                break;
            case R.id.tab_huabi:  // 画笔
                // Ends any open path and turns handwriting off while the panel is open; the
                // confirm button or an eraser size turns it back on.
                drawingSurface.endPath();
                drawingSurface.setCanHandWrite(false);
                selectTab(tabPen);
                // Highlights the remembered colour and width; the choice only takes effect on the
                // surface when bt_editcolorchoice calls applyPen.
                selectColor(colorViewsByResId.get(penColor));
                selectPenSize(penSizeViewsByWidth.get(penWidth));
                setModeVisible(1);
                break;
            case R.id.tab_erase:  // 橡皮擦
                drawingSurface.endPath();
                drawingSurface.setCanHandWrite(false);
                selectTab(tabErase);
                selectEraserSize(eraserSizeViewsByWidth.get(eraserWidth));
                // Unlike the pen, the eraser is applied at once at the remembered width when its
                // tab opens.
                drawingSurface.useEraser(eraserWidth);
                setModeVisible(2);
                break;
            // endregion

            // region 工具详情
            // 画笔粗细
            // region 画笔粗细
            case R.id.epv_pensize1:
                // Width and colour picks below only update the fields and highlights; applyPen at
                // the confirm button pushes them to the surface.
                penWidth = 1;
                selectPenSize(penSize1);
                break;
            case R.id.epv_pensize2:
                penWidth = 4;
                selectPenSize(penSize2);
                break;
            case R.id.epv_pensize3:
                penWidth = 6;
                selectPenSize(penSize3);
                break;
            case R.id.epv_pensize4:
                penWidth = 8;
                selectPenSize(penSize4);
                break;
            case R.id.epv_pensize5:
                penWidth = 10;
                selectPenSize(penSize5);
                break;
            case R.id.epv_pensize6:
                penWidth = 12;
                selectPenSize(penSize6);
                break;
            // endregion
            // 画笔颜色
            // region 画笔颜色
            case R.id.ev_color_black:
                penColor = R.color.pen_color_black;
                selectColor(colorBlack);
                break;
            case R.id.ev_color_blue:
                penColor = R.color.pen_color_blue;
                selectColor(colorBlue);
                break;
            case R.id.ev_color_grass:
                penColor = R.color.pen_color_grass;
                selectColor(colorGrass);
                break;
            case R.id.ev_color_green:
                penColor = R.color.pen_color_green;
                selectColor(colorGreen);
                break;
            case R.id.ev_color_gray:
                penColor = R.color.pen_color_gray;
                selectColor(colorGray);
                break;
            case R.id.ev_color_orange:
                penColor = R.color.pen_color_orange;
                selectColor(colorOrange);
                break;
            case R.id.ev_color_red:
                penColor = R.color.pen_color_red;
                selectColor(colorRed);
                break;
            case R.id.ev_color_lightred:
                penColor = R.color.pen_color_lightred;
                selectColor(colorLightRed);
                break;
            case R.id.ev_color_yellow:
                penColor = R.color.pen_color_yellow;
                selectColor(colorYellow);
                break;
            case R.id.ev_color_young:
                penColor = R.color.pen_color_young;
                selectColor(colorYoung);
                break;
            case R.id.bt_editcolorchoice:
                // Pushes the chosen width and colour to the surface, closes the panel and lets the
                // pen draw again.
                applyPen(penWidth, penColor);
                setModeVisible(3);
                drawingSurface.setCanHandWrite(true);
                break;
            // endregion

            // 橡皮擦粗细
            // region 橡皮擦粗细
            case R.id.epv_erasersize1:
                // Each eraser size applies at once, closes the panel and turns handwriting back on
                // through setEraserSize.
                selectEraserSize(eraserSize1);
                setEraserSize(10);
                setModeVisible(3);
                break;
            case R.id.epv_erasersize2:
                selectEraserSize(eraserSize2);
                setEraserSize(20);
                setModeVisible(3);
                break;
            case R.id.epv_erasersize3:
                selectEraserSize(eraserSize3);
                setEraserSize(30);
                setModeVisible(3);
                break;
            case R.id.epv_erasersize4:
                selectEraserSize(eraserSize4);
                setEraserSize(40);
                setModeVisible(3);
                break;
            case R.id.epv_erasersize5:
                selectEraserSize(eraserSize5);
                setEraserSize(50);
                setModeVisible(3);
                break;
            case R.id.epv_erasersize6:
                selectEraserSize(eraserSize6);
                setEraserSize(60);
                setModeVisible(3);
                break;
            // endregion
            // endregion

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends only the drain loop; the loader thread runs until its replay is done.
        running = false;
    }


    /**
     * 设置工具面板可见界面
     *
     * @param mode 1 绘图界面, 2 橡皮界面, 3 关闭界面
     */
    private void setModeVisible(int mode) {
        // Any mode other than 1, 2 or 3 leaves both panels as they are.
        LinearLayout llEdit = (LinearLayout) findViewById(R.id.ll_edit);
        LinearLayout llEraser = (LinearLayout) findViewById(R.id.ll_eraser);
        if (1 == mode) {
            llEdit.setVisibility(View.VISIBLE);
            llEraser.setVisibility(View.GONE);
        } else if (2 == mode) {
            llEdit.setVisibility(View.GONE);
            llEraser.setVisibility(View.VISIBLE);
        } else if (3 == mode) {
            llEdit.setVisibility(View.GONE);
            llEraser.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        titleView = (TopTitleView) findViewById(R.id.ttv);
        titleView.setOnViewClickListener(new TopTitleView.OnViewClickListener() {
            @Override
            public void onLeftClick() {
                // Back leaves without saving; the right button starts saveNote.
                finish();
            }

            @Override
            public void onRightClick() {
                saveNote();
            }
        });
    }

    private void initTabs() {
        tabPen = (TabIndicator) findViewById(R.id.tab_huabi);
        tabErase = (TabIndicator) findViewById(R.id.tab_erase);
        tabUndo = (TabIndicator) findViewById(R.id.tab_last);
        tabRedo = (TabIndicator) findViewById(R.id.tab_next);
        tabCut = (TabIndicator) findViewById(R.id.tab_cut);
        tabIndicators = new ArrayList<>(Arrays.asList(tabPen, tabErase, tabUndo, tabRedo, tabCut));
    }

    private void selectTab(TabIndicator tab) {
        for (TabIndicator temp : tabIndicators) {
            // Passing null, as undo and redo do, matches no tab, so every tab loses focus.
            if (!temp.equals(tab)) {
                temp.setCurrentFocus(false);
            } else {
                temp.setCurrentFocus(true);
            }
        }
    }

    private void initColorViews() {
        colorBlack = (EditColorView) findViewById(R.id.ev_color_black);
        colorGray = (EditColorView) findViewById(R.id.ev_color_gray);
        colorRed = (EditColorView) findViewById(R.id.ev_color_red);
        colorGrass = (EditColorView) findViewById(R.id.ev_color_grass);
        colorBlue = (EditColorView) findViewById(R.id.ev_color_blue);
        colorOrange = (EditColorView) findViewById(R.id.ev_color_orange);
        colorLightRed = (EditColorView) findViewById(R.id.ev_color_lightred);
        colorGreen = (EditColorView) findViewById(R.id.ev_color_green);
        colorYellow = (EditColorView) findViewById(R.id.ev_color_yellow);
        colorYoung = (EditColorView) findViewById(R.id.ev_color_young);
        colorViews = new ArrayList<>(Arrays.asList(colorBlack, colorGray, colorRed, colorGrass, colorBlue, colorOrange, colorLightRed, colorGreen, colorYellow, colorYoung));
        // An anonymous HashMap subclass filled in its instance initializer, keyed by colour
        // resource id.
        colorViewsByResId = new HashMap<Integer, EditColorView>() {
            {
                put(R.color.pen_color_black, colorBlack);
                put(R.color.pen_color_gray, colorGray);
                put(R.color.pen_color_red, colorRed);
                put(R.color.pen_color_grass, colorGrass);
                put(R.color.pen_color_blue, colorBlue);
                put(R.color.pen_color_orange, colorOrange);
                put(R.color.pen_color_lightred, colorLightRed);
                put(R.color.pen_color_green, colorGreen);
                put(R.color.pen_color_yellow, colorYellow);
                put(R.color.pen_color_young, colorYoung);
            }
        };
    }

    private void selectColor(EditColorView colorView) {
        for (EditColorView temp : colorViews) {
            if (!temp.equals(colorView)) {
                temp.setColorSelected(false);
            } else {
                temp.setColorSelected(true);
            }
        }
    }

    private void initPenSizeViews() {
        penSize1 = (EditPensizeView) findViewById(R.id.epv_pensize1);
        penSize2 = (EditPensizeView) findViewById(R.id.epv_pensize2);
        penSize3 = (EditPensizeView) findViewById(R.id.epv_pensize3);
        penSize4 = (EditPensizeView) findViewById(R.id.epv_pensize4);
        penSize5 = (EditPensizeView) findViewById(R.id.epv_pensize5);
        penSize6 = (EditPensizeView) findViewById(R.id.epv_pensize6);
        penSizeViews = new ArrayList<>(Arrays.asList(penSize1, penSize2, penSize3, penSize4, penSize5, penSize6));
        penSizeViewsByWidth = new HashMap<Integer, EditPensizeView>() {
            {
                put(1, penSize1);
                put(4, penSize2);
                put(6, penSize3);
                put(8, penSize4);
                put(10, penSize5);
                put(12, penSize6);
            }
        };
    }

    /**
     * Passing null (a width missing from the map) clears every size highlight.
     */
    private void selectPenSize(EditPensizeView view) {
        for (EditPensizeView temp : penSizeViews) {
            if (!temp.equals(view)) {
                temp.setSelect(false);
            } else {
                temp.setSelect(true);
            }
        }
    }

    private void initEraserViews() {
        eraserSize1 = (EditPensizeView) findViewById(R.id.epv_erasersize1);
        eraserSize2 = (EditPensizeView) findViewById(R.id.epv_erasersize2);
        eraserSize3 = (EditPensizeView) findViewById(R.id.epv_erasersize3);
        eraserSize4 = (EditPensizeView) findViewById(R.id.epv_erasersize4);
        eraserSize5 = (EditPensizeView) findViewById(R.id.epv_erasersize5);
        eraserSize6 = (EditPensizeView) findViewById(R.id.epv_erasersize6);
        eraserSizeViews = new ArrayList<>(Arrays.asList(eraserSize1, eraserSize2, eraserSize3, eraserSize4, eraserSize5, eraserSize6));
        eraserSizeViewsByWidth = new HashMap<Integer, EditPensizeView>() {
            {
                put(10, eraserSize1);
                put(20, eraserSize2);
                put(30, eraserSize3);
                put(40, eraserSize4);
                put(50, eraserSize5);
                put(60, eraserSize6);
            }
        };
    }

    private void selectEraserSize(EditPensizeView view) {
        for (EditPensizeView temp : eraserSizeViews) {
            if (!temp.equals(view)) {
                temp.setSelect(false);
            } else {
                temp.setSelect(true);
            }
        }
    }


    /**
     * 绘制一个笔点
     */
    private synchronized void drawPoint(PointEntity newPoint) {
        PointEntity realPoint;
        // Only intype 1 points are scaled into view coordinates; other points are drawn as they
        // come. The stroke list always keeps the original point, not the scaled one.
        if (newPoint.getIntype() == 1) {
            realPoint = ScreenScale.toViewPoint(newPoint);
        } else {
            realPoint = newPoint;
        }
        Log.d("dianbean1", "绘制" + realPoint.getX() + ":" + realPoint.getY());
        // State 1 starts a stroke, 2 extends it, and any other state adds the point and closes the
        // stroke.
        if (realPoint.getState() == 1) {
            // 开始绘画，新增一笔感应点，删除所有重绘存储点
            redoDrawingInfos = new ArrayList<>();
            redoStrokes = new ArrayList<>();
            drawingSurface.touchStart(realPoint.getX(), realPoint.getY());
            currentStroke.add(newPoint);
        } else if (realPoint.getState() == 2) {
            // 移动画笔，继续绘图
            drawingSurface.touchMove(realPoint.getX(), realPoint.getY());
            currentStroke.add(newPoint);
        } else{
            // 笔画结束，完成视图上的绘图路径，存储路径点
            currentStroke.add(newPoint);
            finishStroke();
        }
    }

    /**
     * 完成绘图路径
     */
    private void finishStroke() {
        // 一笔绘画结束
        drawingSurface.endPath();
        // The finished list goes into strokes by reference and a new list replaces it, so later
        // points never change a stored stroke.
        strokes.add(currentStroke);
        currentStroke = new ArrayList<>();
        // 存入视图和点集合
        saveSnapshot();
    }

    /**
     * Looks up the surface, sets the pen to width 1 and black to match the field defaults, and
     * turns handwriting on.
     */
    private void initDrawingSurface() {
        drawingSurface = (MySurface1View) findViewById(R.id.mysurfaceview_remove);
        ScreenScale.observeViewSize(drawingSurface);
        MySurface1View.penWidth = 1;
        MySurface1View.penColor = ResourceUtils.getColor(R.color.pen_color_black);
        drawingSurface.setPaint(null);
        drawingSurface.setCanHandWrite(true);
    }


    private void loadNote() {
        noteTime = getIntent().getStringExtra("jn_note_time");
        // The page row gives the display name and the undo floor; the stroke points are read from
        // the database separately on the loader thread.
        PageEntity page = DatabaseUtils.getOneOfPage(noteTime);
        pageName = page.getName() + "";
        undoLimit = page.getUndoLimit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader thread replays the stored list, and drawStroke adds each stroke to
                // strokes, beside any the pen finished meanwhile. strokesLoaded is set even when
                // the list is null, so the loading dialog still closes.
                List<List<PointEntity>> stored = DatabaseUtils.getAnCombineNoteFromDb(noteTime);
                if (stored != null) {
                    for (int i = 0; i < stored.size(); i++) {
                        drawStroke(stored.get(i));
                    }
                }
                strokesLoaded = true;
            }
        }).start();
        // The drain thread starts right after the loader, and both draw through synchronized
        // methods, so pen strokes may be added between replayed ones.
        new Thread(this).start();
    }

    /**
     * 绘制一笔
     *
     * @param points 某笔笔画的点集合，必须从0开始排列且递增
     */
    private synchronized void drawStroke(List<PointEntity> points) {
        // An empty list draws nothing but still adds a snapshot.
        drawingSurface.drawStroke(points);
        // Each replayed stroke adds its entry in strokes and exactly one snapshot matching it.
        strokes.add(points);
        saveSnapshot();
    }


    /**
     * 切换笔
     *
     * @param penSize  画笔粗细
     * @param penColor 画笔颜色
     */
    private void applyPen(int penSize, int penColor) {
        penWidth = penSize;
        this.penColor = penColor;
        MySurface1View.penColor = ResourceUtils.getColor(penColor);
        MySurface1View.penWidth = penSize;
        // A null Xfermode puts the shared paint back to normal drawing, clearing any transfer mode
        // left on it before the new colour and width are applied.
        drawingSurface.getPaint().setXfermode(null);
        drawingSurface.applyPenColor();
        drawingSurface.applyPenWidth();
    }

    /**
     * 保存绘图命令
     */
    private void saveSnapshot() {
        if (null == drawingInfos) {
            drawingInfos = new ArrayList<>();
        }
        try {
            // Path and paint are copied so later changes to the live path and paint leave this
            // snapshot as it was drawn.
            Path path = new Path(drawingSurface.getPath());
            Paint paint = new Paint(drawingSurface.getPaint());
            drawingInfos.add(new DrawingInfo(path, paint));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 恢复一笔到绘图记录
     * @param info 绘图命令
     * @param points 绘图点
     */
    private void pushUndo(DrawingInfo info, List<PointEntity> points) {
        // Creates the list lazily, since undo may run before any snapshot exists.
        if (null == drawingInfos) {
            drawingInfos = new ArrayList<>();
        }
        // The pair goes to the end of both lists, keeping strokes and drawingInfos at matching
        // indexes.
        strokes.add(points);
        drawingInfos.add(info);
    }

    /**
     * 储存撤销的一笔
     * @param info 绘图命令
     * @param points 绘图点
     */
    private void pushRedo(DrawingInfo info, List<PointEntity> points) {
        // Both redo lists are created lazily; drawPoint replaces them with empty lists when a new
        // stroke starts.
        if (null == redoDrawingInfos) {
            redoDrawingInfos = new ArrayList<>();
        }
        if (null == redoStrokes) {
            redoStrokes = new ArrayList<>();
        }
        redoDrawingInfos.add(info);
        redoStrokes.add(points);
    }

    /**
     * 保存笔记
     */
    private void saveNote() {
        saveDone = false;
        showSavingDialog();
        // One timestamp serves as the image name, the database key for the new note and the
        // last-sync value, so all three match.
        final long saveTime = System.currentTimeMillis();
        if (currentStroke.size() > 0) {
            // 最后一笔没有抬笔信号时也存入笔画
            strokes.add(currentStroke);
            currentStroke = new ArrayList<>();
        }
        // With no strokes only a toast appears, but the saving dialog is already up and saveDone
        // stays false, so its countdown ends with the failure toast.
        if (strokes.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 保存绘图
                    if (drawingSurface.saveImage("" + saveTime)) {
                        try {
                            // 保存成功，存入数据库
                            DatabaseUtils.insertDB(saveTime, pageName, strokes,
                                    false);
                            saveDone = true;
                            // 本地保存成功时记录最后保存时间
                            PrefUtils.saveString(Constants.KEY_LAST_SYNC_TIME, saveTime + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.jn_nodatecurrent, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    private void showSavingDialog() {
        new DialogBuilder(this, com.zhl.cbdialog.CBDialogBuilder.DIALOG_STYLE_NORMAL).setCancelable(false).setMessage(ResourceUtils.getString(R.string.jn_savingNwait))
                .setAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).setCountDown(20, new DialogBuilder.DialogCallback() {
            @Override
            public void onFinish(Dialog dialog, TextView contentView) {
                // 保存超时提示保存异常
                if (!saveDone){
                    Toast.makeText(ReeditActivity.this, R.string.jn_savefile, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onTick(CountDownTimer timer, Dialog dialog, TextView contentView,
                                   Long sec) {
                // 判断保存完成关闭弹框
                if (saveDone) {
                    // On success the activity leaves for the main screen, and the timer is
                    // cancelled so onFinish does not also run.
                    finishToMain();  // 保存成功跳转到主页
                    dialog.dismiss();
                    if (null != timer) {
                        timer.cancel();
                    }
                }
            }
        }).create().show();
    }

    /**
     * 完成整个编辑,跳转回主页
     */
    private void finishToMain() {
        // The in-memory strokes and canvas are cleared first. The note reopened under noteTime and
        // its image are then deleted, since the save wrote a new note under saveTime.
        clearNote();
        // 删除本地笔记
        deleteLocalNote();
        startActivity(new Intent(this,
                Main1Activity.class));
        finish();
    }

    /**
     * 清除笔记数据
     */
    private void clearNote() {
        strokes.clear();
        drawingSurface.clearCanvas();
        currentStroke.clear();
    }

    /***
     * 显示加载弹框，笔画加载完成后重绘
     */
    private void showLoadingDialog() {
        new DialogBuilder(this, com.zhl.cbdialog.CBDialogBuilder.DIALOG_STYLE_NORMAL).setCancelable(false).setMessage(ResourceUtils.getString(R.string.jn_loadingNwait))
                .setAnimation(com.zhl.cbdialog.CBDialogBuilder.DIALOG_ANIM_NORMAL).setCountDown(600, new DialogBuilder.DialogCallback() {
            @Override
            public void onFinish(Dialog dialog, TextView contentView) {
                dialog.dismiss();
            }

            @Override
            public void onTick(CountDownTimer timer, Dialog dialog, TextView contentView,
                                   Long sec) {
                if (strokesLoaded) {
                    // The surface is repainted from all snapshots made during replay, then
                    // applyPen restores the chosen pen on the shared paint.
                    drawingSurface.redraw(drawingInfos);
                    applyPen(penWidth, penColor);
                    dialog.dismiss();
                    if (null != timer) {
                        timer.cancel();
                    }
                }
            }
        }).create().show();
    }


    /**
     * 删除本地笔记
     */
    private void deleteLocalNote() {
        DatabaseUtils.deleteNote(noteTime);
        // The image file is named by noteTime inside the app image directory.
        FileUtils.deleteFile(AppUtils.getImageDir() + noteTime);
    }

    public void downloadNote(String classify, String noteName) {
        // The request runs asynchronously through Retrofit, and both callbacks come back later.
        Call<ResultBean> call = ApiClient.create().getApiService().getNote(classify, noteName);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                // An error status brings no data (or no body at all), so there is nothing to decode.
                if (response.body() == null || !response.body().isSuccess()) {
                    return;
                }
                // The result data is taken as Base64 text and decoded into bytes, and PointCodec
                // then parses those bytes on a new thread.
                final byte[] bytes = Base64.decode(response.body().getResultData().toString(), Base64.DEFAULT);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PointCodec.decodePoints(bytes);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable throwable) {
            }
        });
    }

    /**
     * form上传
     *
     * @param noteName 笔记名称
     * @param userName 上传文件名
     * @param note     笔记数据
     */
    public void uploadNote(String noteName, String userName, byte[] note) {
        // The raw bytes are Base64-encoded and sent as the multipart field "uploadNote", with
        // userName as the file name.
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), Base64.encode(note, Base64.DEFAULT));
        MultipartBody.Part part = MultipartBody.Part.createFormData("uploadNote", userName, file);
        Call<ResultBean> call = ApiClient.create().getApiService().uploadNote(noteName, part);
        call.enqueue(new Callback<ResultBean>() {
            @Override
            public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
                ResultBean bean = response.body();
                // An error status leaves uploadedNoteId null.
                if (bean == null || !bean.isSuccess()) {
                    return;
                }
                // Gson gives untyped JSON objects as LinkedTreeMap, so the id is read from the
                // result map by its key.
                uploadedNoteId = (String) ((LinkedTreeMap) bean.getResultData()).get("id");
            }

            @Override
            public void onFailure(Call<ResultBean> call, Throwable throwable) {
            }
        });
    }

    private void setEraserSize(int size) {
        // Turns handwriting back on, since opening the eraser tab turned it off, then records the
        // width and applies it at once.
        drawingSurface.setCanHandWrite(true);
        eraserWidth = size;
        drawingSurface.useEraser(eraserWidth);
    }

}
