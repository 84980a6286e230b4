/*
 * Runs a live drawing screen that takes pen points from the shared IApplication.pendingPoints
 * queue on a background thread started in onCreate and draws them on a MySurface1View. handlePoint
 * turns each point's state into surface touch calls and collects the raw points into strokes. On
 * each pen-up it ends the path and stores a copied Path and Paint as an undo snapshot. Undo, clear
 * and handlePoint all run under the activity's own monitor. A tab toolbar switches between
 * book-write, hand-write (with color and width panels) and eraser, toggling
 * IApplication.smartPageEnabled. Saving asks for a page name, writes the surface image, then
 * inserts the strokes through DatabaseUtils while acceptInput keeps new points out.
 */
package com.gn.nazapad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.DrawingInfo;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.BitmapUtils;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.PrefUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.utils.ToastUtils;
import com.gn.nazapad.view.CustomDialog;
import com.gn.nazapad.view.DialogBuilder;
import com.gn.nazapad.view.EditColorView;
import com.gn.nazapad.view.EditPensizeView;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.StateButton;
import com.gn.nazapad.view.TabIndicator;
import com.gn.nazapad.view.TopTitleView;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so the activity itself is the body of the input thread, and that same
 * instance's monitor guards the stroke lists shared with the UI thread.
 */
public class RealtimeModeActivity extends Activity implements OnClickListener,Runnable {
	
	
	private TimerTask timerTask;
	private Timer timer;
	
	/**
	 * Surface every point is drawn on; handlePoint calls it from the input thread, so it must be
	 * assigned before that thread starts.
	 */
	private MySurface1View drawSurface;
	/**
	 * Loop condition of run; volatile so the input thread sees onDestroy's false and leaves its
	 * loop.
	 */
	private volatile boolean running;
	/**
	 * When false, run stops polling and points stay queued; it is cleared while the page-name
	 * dialog, the save and a clear are in progress.
	 */
	private volatile boolean acceptInput;
	/**
	 * Set around the database insert and read later by the saving dialog's countdown to decide
	 * whether to reset the page.
	 */
	private boolean saveComplete;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver connectReceiver;
	
    /** 点坐标实体 */
    private PointEntity lastPoint;
    
	/**
	 * Created on the UI thread in onCreate, so delayed runnables posted by the connect receiver
	 * run there; it handles no messages itself.
	 */
	private Handler handler;

	
	// 存放坐标点集合
	private ArrayList<PointEntity> currentPoints = new ArrayList<PointEntity>();
	/**
	 * Finished strokes, each holding the raw points as received rather than the scaled view
	 * points; undo removes from its end together with drawingInfos.
	 */
	private List<List<PointEntity>> strokes = new ArrayList<List<PointEntity>>();
	private int counter = 0;
	
	/**
	 * A color resource id, not a color value; it must stay a key of colorViewsByResId because the
	 * hand-write tab looks it up there.
	 */
	private int penColorRes = R.color.pen_color_black;// 颜色
	/**
	 * Must be one of 1, 4, 6, 8, 10 or 12, the keys of penSizeViewsByWidth, or the hand-write tab
	 * selects a null view and highlights nothing.
	 */
	private int penWidth = 1;// 笔粗细
	/**
	 * Must be a multiple of 10 from 10 to 60 to match eraserSizeViewsByWidth; the default 60
	 * highlights eraserSize6.
	 */
	private int eraserWidth = 60;// 橡皮粗细
	private TopTitleView titleView;
	/**
	 * Undo snapshots, one Path and Paint copy per finished stroke; stays null until
	 * pushUndoSnapshot first runs, so readers check for null.
	 */
	private ArrayList<DrawingInfo> drawingInfos;

	
	TabIndicator handWriteTab;
	TabIndicator bookWriteTab;
	TabIndicator eraserTab;
	TabIndicator undoTab;
	TabIndicator clearTab;
	/**
	 * Every tab in one list so selectTab can clear the others' focus.
	 */
	ArrayList<TabIndicator> tabs;
	
	EditColorView blackColorView;
	EditColorView grayColorView;
	EditColorView redColorView;
	EditColorView grassColorView;
	EditColorView blueColorView;
	EditColorView orangeColorView;
	EditColorView lightRedColorView;
	EditColorView greenColorView;
	EditColorView yellowColorView;
	EditColorView youngColorView;
	ArrayList<EditColorView> colorViews;
	/**
	 * Maps each pen color resource to its view so the current color can be re-highlighted.
	 */
	HashMap<Integer,EditColorView> colorViewsByResId;
	
	EditPensizeView penSize1;
	EditPensizeView penSize2;
	EditPensizeView penSize3;
	EditPensizeView penSize4;
	EditPensizeView penSize5;
	EditPensizeView penSize6;
	ArrayList<EditPensizeView> penSizeViews;
	HashMap<Integer,EditPensizeView> penSizeViewsByWidth;
	
	EditPensizeView eraserSize1;
	EditPensizeView eraserSize2;
	EditPensizeView eraserSize3;
	EditPensizeView eraserSize4;
	EditPensizeView eraserSize5;
	EditPensizeView eraserSize6;
	ArrayList<EditPensizeView> eraserSizeViews;
	HashMap<Integer,EditPensizeView> eraserSizeViewsByWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each step needs the ones before it: the surface must exist before it is observed and
		// before the input thread can draw on it, and running and acceptInput must be true before
		// start or the loop ends at once. The handler must exist before the receiver can post to
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_mode1);

		initDrawSurface();
		ScreenScale.observeViewSize(drawSurface);
		initHandler();
		running = true;
		acceptInput = true;
		new Thread(this).start();
		
		IApplication.isSelectionLocked = false;
		
		registerConnectReceiver();
		initTitleView();
		initTabs();
		initColorViews();
		initPenSizeViews();
		initEraserSizeViews();

    }

	
	private void initDrawSurface() {
		drawSurface = (MySurface1View) findViewById(R.id.MySurfaceView);
		// These are static fields, so the 1 px black defaults apply to the class as a whole, not
		// only to this surface.
		MySurface1View.penSize = 1;
		MySurface1View.penColor = ResourceUtils.getColor(R.color.pen_color_black);
		drawSurface.setPaint(null);


	}
	
	@Override
	protected void onResume() {
		// Every return to the foreground reopens input and sends the mode-1 command again.
		super.onResume();
		acceptInput = true;
        IApplication.smartPageEnabled=true;
		BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_1);
	}

	private void initHandler() {
		// No message type is handled; the handler serves only as a main-thread target for
		// postDelayed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				default:
					break;
				}
			}
		};
	}


	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it opens the exit confirmation, action 1.
		showConfirmDialog(1, R.string.jn_ifexit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        //工具栏切换
		case R.id.tab_bookwrite:
			// Book-write ends any open path, turns surface hand-writing off and resets the brush
			// to 1 px black; the user's pen settings stay in penWidth and penColorRes for later.
			switchToBookWrite();//switch to book write
			showToolLayout(3);
			selectTab(bookWriteTab);
			break;
		case R.id.tab_handwrite:
			// Only opens the edit panel and re-highlights the stored color and width; the brush
			// itself is not applied until the confirm button calls enterHandWrite, and surface
			// hand-writing stays off meanwhile.
			clearDrawing();//tool change need clear
			drawSurface.setCanHandWrite(false);
			IApplication.smartPageEnabled=false;
			showToolLayout(1);
			//make sure selected
			selectTab(handWriteTab);
			selectColorView(colorViewsByResId.get(penColorRes));
			selectPenSizeView(penSizeViewsByWidth.get(penWidth));
			break;
		case R.id.tab_eraser:
			// Unlike hand-write, the eraser is applied right away at the stored width, so tapping
			// this tab with the default erases at 60.
			clearDrawing();
			drawSurface.setCanHandWrite(false);
			IApplication.smartPageEnabled=false;
			showToolLayout(2);
			selectTab(eraserTab);
			selectEraserSizeView(eraserSizeViewsByWidth.get(eraserWidth));
			drawSurface.useEraser(eraserWidth);
			break;
		case R.id.tab_last:
			//undo
			drawSurface.setCanHandWrite(false);
			IApplication.smartPageEnabled=false;
			// Undo pops the last snapshot and the last stroke together, under the lock the input
			// thread's handlePoint holds. With no snapshot nothing is removed and the undo tab
			// loses focus. The surface is redrawn from the remaining snapshots only.
			synchronized (this) {
				if(drawingInfos != null && drawingInfos.size() > 0) {
					drawingInfos.remove(drawingInfos.size()-1);
					if(strokes != null && strokes.size() > 0) {
						strokes.remove(strokes.size() - 1);
					}
					drawSurface.redraw(drawingInfos);
					undoTab.setCurrentFocus(true);
				} else {
					undoTab.setCurrentFocus(false);
				}
			}
			// Undo always closes both tool panels, whether or not anything was removed.
			showToolLayout(3);
			break;
		case R.id.tab_clear:
				// Clearing happens only after confirmation, in showConfirmDialog with action 2.
				showConfirmDialog(2, R.string.jn_ifclearscreen);
			break;
			
		//笔尖
		case R.id.epv_pensize1:
				// Size buttons only record the width and the highlight; the surface brush changes
				// when the confirm button is pressed. Each width here matches a key of
				// penSizeViewsByWidth.
				penWidth = 1;
				selectPenSizeView(penSize1);
				break;
		case R.id.epv_pensize2:
				penWidth = 4;
				selectPenSizeView(penSize2);
				break;
		case R.id.epv_pensize3:
				penWidth = 6;
				selectPenSizeView(penSize3);
				break;
		case R.id.epv_pensize4:
				penWidth = 8;
				selectPenSizeView(penSize4);
				break;
		case R.id.epv_pensize5:
				penWidth = 10;
				selectPenSizeView(penSize5);
				break;
		case R.id.epv_pensize6:
				penWidth = 12;
				selectPenSizeView(penSize6);
				break;	
			
		//笔的颜色
		case R.id.ev_color_black:
				// Color buttons, like size buttons, only record the choice until confirmation.
				penColorRes = R.color.pen_color_black;
				selectColorView(blackColorView);
				break;
		case R.id.ev_color_blue:
				penColorRes = R.color.pen_color_blue;
				selectColorView(blueColorView);
				break;
		case R.id.ev_color_grass:
        	    penColorRes = R.color.pen_color_grass;
        	    selectColorView(grassColorView);
        	    break;
		case R.id.ev_color_green:
        	    penColorRes = R.color.pen_color_green;
        	    selectColorView(greenColorView);
        	    break;
		case R.id.ev_color_gray:
        	    penColorRes = R.color.pen_color_gray;
        	    selectColorView(grayColorView);
        	    break;
		case R.id.ev_color_orange:
        	    penColorRes = R.color.pen_color_orange;
        	    selectColorView(orangeColorView);
        	    break;	    
		case R.id.ev_color_red:
        	    penColorRes = R.color.pen_color_red;
        	    selectColorView(redColorView);
        	    break;
		case R.id.ev_color_lightred:
        	    penColorRes = R.color.pen_color_lightred;
        	    selectColorView(lightRedColorView);
        	    break;
		case R.id.ev_color_yellow:
        	    penColorRes = R.color.pen_color_yellow;
        	    selectColorView(yellowColorView);
        	    break;
		case R.id.ev_color_young:
        	    penColorRes = R.color.pen_color_young;
        	    selectColorView(youngColorView);
        	    break;
		
       //笔切换
		case R.id.bt_editcolorchoice:
			// Applies the recorded color and width to the surface and enables hand-writing, then
			// hides both panels.
			enterHandWrite();//切换到編辑模式，点击确认
			showToolLayout(3);
			break;
			
        //橡皮粗细
		case R.id.epv_erasersize1:
		        // Eraser sizes take effect immediately and close the panel; for example
		        // eraserSize3 sets width 30 and switches the surface eraser to 30.
		        selectEraserSizeView(eraserSize1);
		        setEraserWidth(10);
		        showToolLayout(3);
		        break;
		case R.id.epv_erasersize2:
		        selectEraserSizeView(eraserSize2);
		        setEraserWidth(20);
		        showToolLayout(3);
		        break;
		case R.id.epv_erasersize3:
		        selectEraserSizeView(eraserSize3);
		        setEraserWidth(30);
		        showToolLayout(3);
		        break;
		case R.id.epv_erasersize4:
		        selectEraserSizeView(eraserSize4);
		        setEraserWidth(40);
		        showToolLayout(3);
		        break;
		case R.id.epv_erasersize5:
		        selectEraserSizeView(eraserSize5);
		        setEraserWidth(50);
		        showToolLayout(3);
		        break;
		case R.id.epv_erasersize6:
		        selectEraserSizeView(eraserSize6);
		        setEraserWidth(60);
		        showToolLayout(3);
		        break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// running goes false here, but the input thread ends only after it finishes any point it
		// is handling.
		currentPoints.clear();
		running = false;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Unregisters the receiver registered in onCreate; it would throw if the registration had
        // not happened.
        unregisterReceiver(connectReceiver);//反注册广播

	}

	private void initTitleView(){
		titleView = (TopTitleView) findViewById(R.id.ttv);
		titleView.setOnViewClickListener(new TopTitleView.OnViewClickListener() {
			
			@Override
			public void onRightClick() {
				// The right title button starts the save flow; its argument is not read by
				// tryFinish.
				tryFinish(true);
			}
			
			@Override
			public void onLeftClick() {
				showConfirmDialog(1, R.string.jn_ifexit);
			}
		});
	}
	
	
	private void initTabs() {
		handWriteTab = (TabIndicator) findViewById(R.id.tab_handwrite);
		bookWriteTab = (TabIndicator) findViewById(R.id.tab_bookwrite);
		eraserTab = (TabIndicator) findViewById(R.id.tab_eraser);
		undoTab = (TabIndicator) findViewById(R.id.tab_last);
		clearTab = (TabIndicator) findViewById(R.id.tab_clear);
		tabs = new ArrayList<TabIndicator>(Arrays.asList(handWriteTab, bookWriteTab, eraserTab, undoTab, clearTab));
		
		// The screen opens with book-write highlighted.
		selectTab(bookWriteTab);
	}
	
	
	private void selectTab(TabIndicator selected) {
		// Focuses only the tab equal to the argument; passing null unfocuses every tab.
		for(TabIndicator t : tabs) {
			if(!t.equals(selected)) {
				t.setCurrentFocus(false);
			} else {
				t.setCurrentFocus(true);
			}
		}
	}
	
	
	private void initColorViews() {
		blackColorView = (EditColorView) findViewById(R.id.ev_color_black);
		grayColorView = (EditColorView) findViewById(R.id.ev_color_gray);
		redColorView = (EditColorView) findViewById(R.id.ev_color_red);
		grassColorView = (EditColorView) findViewById(R.id.ev_color_grass);
		blueColorView = (EditColorView) findViewById(R.id.ev_color_blue);
		orangeColorView = (EditColorView) findViewById(R.id.ev_color_orange);
		lightRedColorView = (EditColorView) findViewById(R.id.ev_color_lightred);
		greenColorView = (EditColorView) findViewById(R.id.ev_color_green);
		yellowColorView = (EditColorView) findViewById(R.id.ev_color_yellow);
		youngColorView = (EditColorView) findViewById(R.id.ev_color_young);

		
		colorViews = new ArrayList<EditColorView>(Arrays.asList(blackColorView, grayColorView, redColorView, 
				grassColorView, blueColorView, orangeColorView, lightRedColorView, greenColorView, yellowColorView, youngColorView));
		
		// Double-brace initialisation: the anonymous subclass's initializer runs at construction
		// and reads fields already set above, so the findViewById calls must come first.
		colorViewsByResId = new HashMap<Integer, EditColorView>() {
			{
				put(R.color.pen_color_black, blackColorView);
				put(R.color.pen_color_gray, grayColorView);
				put(R.color.pen_color_red, redColorView);
				put(R.color.pen_color_grass, grassColorView);
				put(R.color.pen_color_blue, blueColorView);
				put(R.color.pen_color_orange, orangeColorView);
				put(R.color.pen_color_lightred, lightRedColorView);
				put(R.color.pen_color_green, greenColorView);
				put(R.color.pen_color_yellow, yellowColorView);
				put(R.color.pen_color_young, youngColorView);
			}
		};
	}
	
	
	private void selectColorView(EditColorView selected) {
		// Highlights only the given view; a null argument, such as a missing map entry, clears
		// every highlight.
		for(EditColorView colorView : colorViews) {
			if(!colorView.equals(selected)) {
				colorView.setColorSelected(false);
			} else {
				colorView.setColorSelected(true);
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

		
		penSizeViews = new ArrayList<EditPensizeView>(Arrays.asList(penSize1, penSize2, penSize3, 
				penSize4, penSize5, penSize6));
		
		// Keys are the widths assigned in onClick, so penWidth can be mapped back to its view.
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
	 * Single-selection rule, the same as for tabs and colors.
	 */
	private void selectPenSizeView(EditPensizeView selected) {
		for(EditPensizeView penSizeView : penSizeViews) {
			if(!penSizeView.equals(selected)) {
				penSizeView.setSelect(false);
			} else {
				penSizeView.setSelect(true);
			}
		}
	}
	
	
	private void initEraserSizeViews() {
		eraserSize1 = (EditPensizeView) findViewById(R.id.epv_erasersize1);
		eraserSize2 = (EditPensizeView) findViewById(R.id.epv_erasersize2);
		eraserSize3 = (EditPensizeView) findViewById(R.id.epv_erasersize3);
		eraserSize4 = (EditPensizeView) findViewById(R.id.epv_erasersize4);
		eraserSize5 = (EditPensizeView) findViewById(R.id.epv_erasersize5);
		eraserSize6 = (EditPensizeView) findViewById(R.id.epv_erasersize6);

		
		eraserSizeViews = new ArrayList<EditPensizeView>(Arrays.asList(eraserSize1, eraserSize2, eraserSize3, 
				eraserSize4, eraserSize5, eraserSize6));
		
		// Keys match the widths passed to setEraserWidth in onClick.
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
	
	
	private void selectEraserSizeView(EditPensizeView selected) {
		for(EditPensizeView eraserSizeView : eraserSizeViews) {
			if(!eraserSizeView.equals(selected)) {
				eraserSizeView.setSelect(false);
			} else {
				eraserSizeView.setSelect(true);
			}
		}
	}
	
	
	/**
	 * 1 shows the pen panel, 2 the eraser panel, 3 hides both; any other value changes nothing.
	 * The views are looked up again on every call.
	 */
	private void showToolLayout(final int toolItem) {
		LinearLayout ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		LinearLayout ll_eraser = (LinearLayout) findViewById(R.id.ll_eraser);
		if(1 == toolItem) {
			ll_edit.setVisibility(View.VISIBLE);
			ll_eraser.setVisibility(View.GONE);
		} else if(2 == toolItem) {
			ll_edit.setVisibility(View.GONE);
			ll_eraser.setVisibility(View.VISIBLE);
		} else if(3 == toolItem) {
			ll_edit.setVisibility(View.GONE);
			ll_eraser.setVisibility(View.GONE);
		}
	}
	
	
	private void setBrush(int width, int colorRes) {
		// The static pen fields are written first and the paint's transfer mode is cleared before
		// initPaint and refresh run, so the brush set here is what the surface rebuilds from.
		MySurface1View.penColor = ResourceUtils.getColor(colorRes);
		MySurface1View.penSize = width;
		drawSurface.getPaint().setXfermode(null);
		drawSurface.initPaint();
		drawSurface.refresh();
	}
	
	
	private void registerConnectReceiver() {
		connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // After a device connects, the mode-1 command is sent again 1000 ms later on the
                // main thread through the handler.
                if(intent.getAction().equals(Constants.ACTION_CONNECTED_ONE_DEVICE)){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_1);
                        }
                    }, 1000);
                }
            }
        };
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_CONNECTED_ONE_DEVICE);
		registerReceiver(connectReceiver, intentFilter);
	}

    private void sendStopCommand() {
        // Mode 0 is sent only on confirmed exit, after finish is requested.
        BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_0);
    }


    @Override
    public void run() {
        // Spins without sleeping while running; a point is polled only when input is accepted and
        // the queue is not empty, and points whose intype is 0 are dropped unhandled.
        while (running) {
            if(!IApplication.pendingPoints.isEmpty() && acceptInput){ // 非空
                PointEntity pointEntity = IApplication.pendingPoints.poll();
                // A null poll result is skipped and the loop simply checks again.
                if (pointEntity != null && pointEntity.getIntype() != 0){
                    handlePoint(pointEntity);
                }
            }
        }
    }

    /** 触发画点 */
    private synchronized void handlePoint(PointEntity pointEntity){
        // Kept for cancelPendingDrawing, which looks at the last point's state to decide whether a
        // path is still open.
        lastPoint = pointEntity;
        
        PointEntity viewPoint;
        
        // intype 1 points are mapped to view coordinates through ScreenScale; every other nonzero
        // type is drawn as given.
        if (pointEntity.getIntype() == 1) {
            viewPoint = ScreenScale.toViewPoint(pointEntity );//获取屏幕对应View 缩放大小
        }else{
            viewPoint = pointEntity;
        }
        // state 1: pen down, 2: move, otherwise pen up
        if (strokes.size() <= 0 && currentPoints.size() <= 0) {
            // The very first point of an empty page is forced to pen-down so the surface path
            // always starts somewhere, even if the stream begins mid-stroke.
            viewPoint.setState(1);
        }
        // The raw point, not viewPoint, is stored, so saved strokes keep the original coordinates
        // of intype 1 points.
        currentPoints.add(pointEntity);//保存
        
        if(viewPoint.getState()==1){
            drawSurface.touchStart(viewPoint.getX( ),viewPoint.getY());
        }else if(viewPoint.getState() == 2){
            drawSurface.touchMove(viewPoint.getX( ),viewPoint.getY());
        }else{//抬笔
            // Any state other than 1 or 2 closes the stroke, for example 3 or 0.
            finishStroke();
        }
        
    }



	private void clearDrawing() {
		// Only ends the surface's open path; the point lists and snapshots are left as they are.
		drawSurface.endPath();
	}

	private void finishStroke() {
		// The path is ended before the snapshot copies it, and currentPoints is replaced rather
		// than cleared because strokes now holds that list object. One stroke and one snapshot per
		// pen-up keeps undo's paired removals aligned.
		drawSurface.endPath();
		strokes.add(currentPoints);
		currentPoints = new ArrayList<PointEntity>();
		pushUndoSnapshot();//增加涂鸦板的管理
		
	}
	private void tryFinish(boolean needSave) {
		// With nothing drawn only a toast is shown; otherwise input is paused, any open path is
		// ended and the title button is disabled until the dialog is confirmed or cancelled.
		if (!hasNoStrokes()) {
			acceptInput = false;
			cancelPendingDrawing();
			titleView.setSbClickable(false);
			showPageNameDialog();
		} else {
			Toast.makeText(RealtimeModeActivity.this, R.string.jn_nodatecurrent, Toast.LENGTH_SHORT).show();
		}
	}
	private void cancelPendingDrawing() {
		// A last point in state 3 means the stroke was already closed; anything else may have left
		// a path open on the surface.
		if (lastPoint != null && lastPoint.getState() != 3) {
			clearDrawing();
		}
	}
	private boolean hasNoStrokes() {
		// True only when there are no pending points and no finished strokes; a null strokes list
		// counts as empty.
		return currentPoints.size() <= 0 && (strokes == null || strokes.size() <= 0);
	}
	
	
	private void saveStrokes(final Long time, final String pageName, final List<List<PointEntity>> strokes) {
		// The parameter shadows the field, and since the caller passes the field, unfinished
		// points are appended as a last stroke of the page being saved.
		if (currentPoints.size() > 0) {
			strokes.add(currentPoints);
			currentPoints = new ArrayList<PointEntity>();
		}
		if(strokes.size() > 0) {
			// The dialog is shown first, but its countdown callback fires later, after the insert
			// below has set saveComplete.
			showSavingDialog();
			saveComplete = false;
			DatabaseUtils.insertDB(time, pageName, strokes, false);
			saveComplete = true;
			// The same millisecond value that named the image and the database record is stored as
			// a decimal string.
			PrefUtils.saveString(Constants.KEY_LAST_SYNC_TIME, "" + time);
			
		} else {
			Toast.makeText(RealtimeModeActivity.this, R.string.jn_nodatecurrent, Toast.LENGTH_SHORT).show();
			titleView.setSbClickable(true);
		}
	}
	private void showSavingDialog() {
		new DialogBuilder(this, CBDialogBuilder.DIALOG_STYLE_NORMAL).setCancelable(false).setMessage(ResourceUtils.getString(R.string.jn_savingNwait))
		.setAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL).setCountDown(1, new DialogBuilder.DialogCallback() {

			@Override
			public void onFinish(Dialog dialog, TextView tv) {
				if(saveComplete) {
					resetAfterSave();
					if(drawingInfos != null) {
						drawingInfos.clear();
					}
				} else {
					Toast.makeText(RealtimeModeActivity.this, R.string.jn_savefile, Toast.LENGTH_SHORT).show();
				}
				acceptInput = true;
				dialog.dismiss();
			}

			@Override
			public void onTick(CountDownTimer timer, Dialog dialog, TextView tv, Long secondsLeft) {
				
			}
		}).create().show();
		
	}
	private void resetAfterSave() {
		// Shared by save and clear: re-enables the title button and empties strokes, canvas and
		// pending points, but not drawingInfos, which callers clear themselves.
		titleView.setSbClickable(true);
		strokes.clear();
		drawSurface.clearCanvas();
		currentPoints.clear();
	}
	
	private boolean captureView(View view, String pageName) {
		// Returns whatever saveBitmapPng reports for the rendered bitmap.
		return BitmapUtils.saveBitmapPng(captureView(view), pageName);
	}
	
	public static Bitmap captureView(View view) {
		// The bitmap is a fixed 500 by 1000 with a white background; the view is drawn unscaled,
		// so anything outside that area is cut off.
		Bitmap bitmap = Bitmap.createBitmap(500, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		return bitmap;
	}
	
	
	private void showPageNameDialog() {
		final CustomDialog customDialog = new CustomDialog(this, R.style.Dialog);
		customDialog.setCanceledOnTouchOutside(false);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.custom_inputtext_view, null);
		customDialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
		final EditText editText = (EditText) layout.findViewById(R.id.et_pagename);
		AppUtils.limitInputFilters(editText);
		// Confirm and cancel both hide the keyboard and dismiss the dialog; cancel also re-enables
		// the title button and input.
		StateButton statebutton_ok = (StateButton) layout.findViewById(R.id.statebutton_ok);
		StateButton statebutton_cancle = (StateButton) layout.findViewById(R.id.statebutton_cancle);
		statebutton_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String pageName = editText.getText().toString();
				// Names must have 1 to 8 characters: "page" is accepted, "notebook1" with 9 is
				// rejected with a toast and the dialog stays open.
				if (pageName.isEmpty()) {
					ToastUtils.showToastRes(R.string.jn_cantnull);
				} else if (pageName.length() > 8) {
					ToastUtils.showToastRes(R.string.jn_toolong);
				
				} else {
				    long timeMillis = System.currentTimeMillis();

				    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					customDialog.dismiss();
					
					// The image is written first under the millisecond timestamp; strokes are
					// stored only if that succeeds, otherwise the button is re-enabled and input
					// remains paused.
					if(drawSurface.saveImage("" + timeMillis)) {
						saveStrokes(timeMillis, pageName, strokes);
					} else {
						ToastUtils.showToastRes(R.string.jn_savefile);
						titleView.setSbClickable(true);
					}

				}
			}
		});
		statebutton_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				customDialog.dismiss();
				titleView.setSbClickable(true);
				acceptInput = true;
			}
		});
		customDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Asks for the keyboard once the dialog is showing so the name field can be typed
	            // into at once.
	            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		customDialog.show();
	}

	
	private void switchToBookWrite() {
		// Ends any open path before switching so a half-drawn stroke is not carried into the new
		// mode.
		clearDrawing();//if in process without finish
		drawSurface.setCanHandWrite(false);
		IApplication.smartPageEnabled=true;
		setBrush(1, R.color.pen_color_black);
	}
	
	
	private void enterHandWrite() {
		// Applies the stored pen settings and enables surface hand-writing; smart page is turned
		// off.
		IApplication.smartPageEnabled=false;
		drawSurface.setCanHandWrite(true);
		setBrush(penWidth, penColorRes);
	}
	
	
	private void setEraserWidth(int width) {
		IApplication.smartPageEnabled=false;
		drawSurface.setCanHandWrite(true);
		// Records the width so the eraser tab can re-highlight it, then switches the surface
		// eraser to it.
		eraserWidth = width;//get current config width
		drawSurface.useEraser(eraserWidth);
	}
	
	
	
	private void pushUndoSnapshot() {
		// Copies are taken so later changes to the surface's live path and paint do not alter the
		// snapshot that undo redraws from.
		if(drawingInfos == null) {
			drawingInfos = new ArrayList<DrawingInfo>();
		}
		try {
			Path mPath;
			Paint mPaint;
			mPath = new Path(drawSurface.getPath());
			mPaint = new Paint(drawSurface.getPaint());
			drawingInfos.add(new DrawingInfo(mPath, mPaint));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * action 1 exits and action 2 clears the page; only which == 1 (the confirm button) acts, so
	 * other presses just close the dialog.
	 */
	private void showConfirmDialog(final int action, int msg) {//message
		new CBDialogBuilder(this).setTouchOutSideCancelable(true).setCancelable(true).c(false)
			.setTitle("").o(2)
			.setMessageTextSize(20).setMessage(getResources().getString(msg))
			.setMessageTextColor(ResourceUtils.getColor(R.color.black))
			.setCancelButtonText(getResources().getString(R.string.jn_tip_yno))
			.setConfirmButtonText(getResources().getString(R.string.jn_tip_yes))
			.setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
				@Override
				public void onDialogbtnClick(Context context, Dialog dialog, int which) {
					if(which == 1) {
						if(action == 1) {
							// finish only schedules closing, so the stop command and the unlock
							// below still run.
							finish();
							
							sendStopCommand();
                            IApplication.isSelectionLocked=false;
						} else if(action == 2) {
							// Input is paused during the clear so the input thread cannot add
							// points while the lists and surface are reset; the lock handlePoint
							// holds makes the clear wait for a point the thread has in hand.
							synchronized (RealtimeModeActivity.this) {
								acceptInput = false;
								cancelPendingDrawing();
								resetAfterSave();
								acceptInput = true;
								showToolLayout(3);
								if(drawingInfos != null) {
									drawingInfos.clear();
								}
							}
							// Highlights the clear tab after the reset, outside the lock.
							selectTab(clearTab);
						}
					}
				}
			}).setDialogAnimation(10).create().show();
	}
	
	
}
