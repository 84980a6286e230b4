/*
 * Reads the page's strokes from its note file through DatabaseUtils and replays them with a
 * Runnable that reposts itself on a main-thread Handler, drawing one stroke per tick. Pen width
 * and colour are set as static fields on MySurface1View before playback starts, so every surface
 * that reads them shares them. onDestroy removes the pending Runnable, so nothing is drawn after
 * the screen is gone.
 */
package com.gn.nazapad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.utils.BitmapUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.MySurface1View;

import java.util.List;

/**
 * Plays a page back: the strokes of the page saved at "jn_note_time" are drawn one after another
 * on a MySurface1View. A page without strokes shows its image ("imgurl") instead.
 */
public class RemoveActivity extends Activity {

    /** The pause before each stroke of the playback. */
    private static final long STROKE_INTERVAL_MS = 200;

    private MySurface1View drawSurface;
    private List<List<PointEntity>> strokes;
    /**
     * Index of the next stroke to draw. drawNextStroke advances it and stops reposting once it
     * reaches strokes.size(). A page of 3 strokes is drawn at about 200, 400 and 600 ms.
     */
    private int nextStroke;
    private final Handler handler = new Handler();

    private final Runnable drawNextStroke = new Runnable() {
        @Override
        public void run() {
            if (nextStroke < strokes.size()) {
                drawSurface.drawStroke(strokes.get(nextStroke++));
                handler.postDelayed(this, STROKE_INTERVAL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove);
        drawSurface = (MySurface1View) findViewById(R.id.mysurfaceview_remove);
        ScreenScale.observeViewSize(drawSurface);
        // These are static fields, so width 1 and black hold for every MySurface1View, not only
        // this one.
        MySurface1View.penWidth = 1;
        MySurface1View.penColor = ResourceUtils.getColor(R.color.pen_color_black);
        drawSurface.setPaint(null);

        strokes = DatabaseUtils.getAnCombineNoteFromDb(getIntent().getStringExtra("jn_note_time"));
        String imagePath = getIntent().getStringExtra("imgurl");
        // When there are strokes, the image extra is ignored. With no strokes and no image path,
        // the empty list is still scheduled, and the Runnable ends on its first run.
        if (strokes.isEmpty() && imagePath != null) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_remove_image);
            imageView.setImageBitmap(BitmapUtils.decodeBitmapFile(imagePath));
            imageView.setVisibility(View.VISIBLE);
        } else {
            // The first stroke also waits, so the surface has its size for ScreenScale.
            handler.postDelayed(drawNextStroke, STROKE_INTERVAL_MS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the Runnable never reaches the surface after the activity is
        // destroyed.
        handler.removeCallbacks(drawNextStroke);
    }
}
