/*
 * Reads the PhotoDataBean passed under "notebean" and shows its file name. It decodes the image at
 * pathOrdate into the ImageView only when that path is set.
 */
package com.gn.nazapad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.utils.BitmapUtils;

/**
 * Shows one page of a note list, passed as the PhotoDataBean extra "notebean": its name and its
 * picture (the image file at pathOrdate).
 */
public class ActivityNoteinfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noteinfo);
        PhotoDataBean note = (PhotoDataBean) getIntent().getSerializableExtra("notebean");
        ((TextView) findViewById(R.id.tv_noteinfo_name)).setText(note.getFileName());
        // Without a path, only the name is shown and the image view keeps what the layout gives
        // it.
        if (note.pathOrdate != null) {
            ((ImageView) findViewById(R.id.iv_noteinfo_image))
                    .setImageBitmap(BitmapUtils.decodeBitmapFile(note.pathOrdate));
        }
    }
}
