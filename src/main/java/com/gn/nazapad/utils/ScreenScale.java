/*
 * Holds the shared screen geometry for drawing pen strokes. Design coordinates span DESIGN_WIDTH
 * by DESIGN_HEIGHT with their axes turned a quarter turn from the view's axes. toViewPoint and
 * toCanvasPoint convert between that space and view pixels using the static view and canvas sizes.
 * observeViewSize sets those sizes: it records the view size after the first layout and calls
 * fitCanvas. Until then the sizes are 0, and toViewPoint maps every point to (0, 0). PointCodec
 * also reads the colour and pen-width code tables to pack each point into six bytes.
 */
package com.gn.nazapad.utils;

import android.view.View;
import android.view.ViewTreeObserver;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 得到设计尺寸和实际屏幕上的比例关系，在计算离线笔笔迹坐标和屏幕坐标的时候会用到
 */
public class ScreenScale {
    /**
     * Lookup tables below are filled when the class is first loaded, so ResourceUtils.getColor
     * must already be usable the first time any member of ScreenScale is touched.
     */
    public static final boolean DEBUG = true;

    /**
     * 展示区域的尺寸
     */
    public static int viewWidth;
    public static int viewHeight;

    /**
     * 画布的尺寸
     */
    public static int canvasWidth;
    public static int canvasHeight;

    public static final int INTYPE_1 = 1;

    public static final int INTYPE_2 = 2;

    public static final int INTYPE_3 = 3;

    public static final int STATE_0 = 0;//抬笔

    public static final int STATE_1 = 1;//落笔

    public static final int STATE_2 = 2;//行走


    /**
     * 落笔
     */
    public static final int PEN_STATE_1_ALT = 1;//落笔

    /**
     * 原始设计画笔宽度
     */
    public static final int PEN_WIDTH_4= 4;
    public static final int PEN_WIDTH_6 = 6;
    public static final int PEN_WIDTH_8 = 8;
    public static final int PEN_WIDTH_10 = 10;
    public static final int PEN_WIDTH_12 = 12;


    /**
     * Has the same value as PEN_WIDTH_10.
     */
    public static final int PEN_WIDTH_10_ALT = 10;
    public static final int PEN_WIDTH_20 = 20;
    public static final int PEN_WIDTH_30 = 30;
    public static final int PEN_WIDTH_40 = 40;
    public static final int PEN_WIDTH_50 = 50;
    public static final int PEN_WIDTH_60 = 60;

    //设计高度

    public static Float DESIGN_HEIGHT= 1536.0f;
    //设计宽度

    public static Float DESIGN_WIDTH =2496.0f;

    //颜色名称与CODE值对应

    public static final Map<Integer,Integer> COLOR_TO_CODE=new HashMap<Integer,Integer>(){{
        // Codes 1 to 11 fit the four-bit colour nibble of a packed point. If two colour resources
        // resolved to the same value, the later put would replace the earlier code.
        put(ResourceUtils.getColor(R.color.pen_color_black), 1);
        put(ResourceUtils.getColor(R.color.pen_color_blue), 2);
        put(ResourceUtils.getColor(R.color.pen_color_grass), 3);
        put(ResourceUtils.getColor(R.color.pen_color_green), 4);
        put(ResourceUtils.getColor(R.color.pen_color_gray), 5);
        put(ResourceUtils.getColor(R.color.pen_color_orange), 6);
        put(ResourceUtils.getColor(R.color.pen_color_red), 7);
        put(ResourceUtils.getColor(R.color.pen_color_lightred), 8);
        put(ResourceUtils.getColor(R.color.pen_color_yellow), 9);
        put(ResourceUtils.getColor(R.color.pen_color_young), 10);
        put(ResourceUtils.getColor(R.color.pen_color_eraser), 11);
    }};

    public static final Map<Integer,Integer> CODE_TO_COLOR=new HashMap<Integer,Integer>(){{
        // Inverse of COLOR_TO_CODE; decodePoint looks up colour codes here.
        put(1,ResourceUtils.getColor(R.color.pen_color_black));
        put(2,ResourceUtils.getColor(R.color.pen_color_blue));
        put(3,ResourceUtils.getColor(R.color.pen_color_grass));
        put(4,ResourceUtils.getColor(R.color.pen_color_green));
        put(5,ResourceUtils.getColor(R.color.pen_color_gray));
        put(6,ResourceUtils.getColor(R.color.pen_color_orange));
        put(7,ResourceUtils.getColor(R.color.pen_color_red));
        put(8,ResourceUtils.getColor(R.color.pen_color_lightred));
        put(9,ResourceUtils.getColor(R.color.pen_color_yellow));
        put(10,ResourceUtils.getColor(R.color.pen_color_young));
        put(11,ResourceUtils.getColor(R.color.pen_color_eraser));
    }};

//宽度编码与CODE对应
public static final Map<Integer,Integer> PENWIDTH_TO_CODE=new HashMap<Integer,Integer>(){{

        put(1, 1);
    put(4, 2);
    put(6, 3);
    put(8, 4);
    put(10, 5);
    put(12, 6);
    // Width 10 is put twice: put(10, 7) replaces put(10, 5), so width 10 encodes as 7, and
    // CODE_TO_PENWIDTH maps both 5 and 7 back to 10. Every code fits the four-bit width nibble.
    put(10, 7);
    put(20, 8);
    put(30, 9);
    put(40, 10);
    put(50, 11);
    put(60, 12);

    }};

    public static final Map<Integer,Integer> CODE_TO_PENWIDTH=new HashMap<Integer,Integer>(){{

        put(1, 1);
        put(2, 4);
        put(3, 6);
        put(4, 8);
        put(5, 10);
        put(6, 12);
        put(7, 10);
        put(8, 20);
        put(9, 30);
        put(10, 40);
        put(11, 50);
        put(12, 60);

    }};

    //设计坐标转展示区域坐标
    public static PointEntity toViewPoint(PointEntity p){
        PointEntity newPoint = new PointEntity();
        // Design y runs across the view from right to left, and design x runs down it. With a
        // 768x980 canvas, design (1248, 384) gives x = 768 - 384*768/1536 = 576 and y =
        // 1248*980/2496 = 490. When the view is larger than the canvas, half of the surplus is
        // added to centre the canvas, so a view 1400 high moves y to 700.
        int x = (int) (canvasWidth - p.getY()*canvasWidth / DESIGN_HEIGHT);
        int y = (int) ( (p.getX() * canvasHeight / DESIGN_WIDTH));
        if (viewWidth > canvasWidth) {
            x += (viewWidth - canvasWidth) / 2;
        }
        if (viewHeight > canvasHeight) {
            y += (viewHeight - canvasHeight) / 2;
        }
        newPoint.setX(x);
        newPoint.setY(y);
        newPoint.setColor(p.getColor());
        newPoint.setState(p.getState());
        newPoint.setIntype(p.getIntype());
        newPoint.setPenwidth(p.getPenwidth());
        return newPoint;
    }

    //展示区域坐标转设计坐标
    public static PointEntity toCanvasPoint(PointEntity p){
        PointEntity newPoint = new PointEntity();
        // Undoes toViewPoint by removing the centring offset and then swapping the axes back. With
        // the 768x980 canvas in a 768x1400 view, (576, 700) first gives y = 490, which scales to
        // 1248, and x = 1536 - 576*1536/768 = 384, so the result is design (1248, 384).
        int x = 0, y = 0;
        if (viewWidth > canvasWidth) {
            x = p.getX() - (viewWidth-canvasWidth)/2;
            y = p.getY();
        }
        if (viewHeight > canvasHeight) {
            x = p.getX();
            y = p.getY() - (viewHeight-canvasHeight)/2;
        }
        y = (int)(y * DESIGN_WIDTH / canvasHeight);
        x = (int)(DESIGN_HEIGHT - x * DESIGN_HEIGHT / canvasWidth);
        newPoint.setX(y);
        newPoint.setY(x);
        newPoint.setColor(p.getColor());
        newPoint.setState(p.getState());
        newPoint.setIntype(p.getIntype());
        newPoint.setPenwidth(p.getPenwidth());;
        return newPoint;
    }

    //适配canvas
    public static void fitCanvas(int width,int height){
        // The view's width-to-height ratio is compared with 1480/2496, about 0.593. A narrower
        // view keeps its width and gets a height of width*1960/1536, so 768x1400 gives a 768x980
        // canvas. A wider view keeps its height and gets a width of height*1480/2496, so 1000x1000
        // gives 592x1000 after truncation.
        if ((1480.0f / DESIGN_WIDTH) >= (width / (double)height)) {
            canvasHeight = (int) (width * 1960 / DESIGN_HEIGHT);//画布尺寸应该适应展示界面的尺寸
            canvasWidth  = width;
        } else {
            canvasWidth  = (int) (height * 1480 / DESIGN_WIDTH);//画布尺寸应该适应展示界面的尺寸
            canvasHeight = height;
        }
    }

    //监视视图的尺寸对其变换做出相应的调整
    public static void observeViewSize(final View view){
        // The sizes are captured once, on the first global layout after this call. Conversions
        // made before that use whatever values the fields already hold.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);//当调用后此监联将不存在持续的监听状态了所有你想要用持续监听的时候就要去掉此行代码
                viewWidth = view.getWidth();
                viewHeight = view.getHeight();
                fitCanvas(viewWidth,viewHeight);
            }
        });
    }
}
