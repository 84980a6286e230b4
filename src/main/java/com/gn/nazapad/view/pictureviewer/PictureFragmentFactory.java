package com.gn.nazapad.view.pictureviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.nazapad.R;
import com.gn.nazapad.utils.ImageLoader;
import com.gn.nazapad.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the pages of ImagePagerActivity, each a PhotoView showing one picture loaded by
 * ImageLoader. The settings are set by ImagePagerActivity.start() and read when a page's view is
 * made.
 */
public final class PictureFragmentFactory {

    private static final String ARG_URL = "url";

    /**
     * Drawable shown while the picture loads and kept if it cannot be loaded; 0 for none.
     */
    public static int primarySetting;
    /**
     * Whether a long press saves the picture into the folder PictureViewerSettings.viewerSetting.
     */
    public static boolean secondarySetting;

    private PictureFragmentFactory() {
    }

    /**
     * @param url a local file path or an http(s) URL
     */
    public static Fragment newInstance(String url) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One picture. A long press, when enabled, writes the shown bitmap as a PNG named after the
     * url's last segment into the viewer's folder inside the app's external pictures folder, and
     * a toast tells where, or that it failed (as it does while only the placeholder is shown).
     */
    public static class PictureFragment extends Fragment {

        private PhotoView photoView;
        private Drawable placeholder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_picture_viewer, container, false);
            photoView = (PhotoView) view.findViewById(R.id.photo_view);
            if (primarySetting != 0) {
                placeholder = ContextCompat.getDrawable(inflater.getContext(), primarySetting);
                photoView.setImageDrawable(placeholder);
            }
            final String url = getArguments().getString(ARG_URL);
            ImageLoader.display(inflater.getContext(), url, photoView);
            if (secondarySetting) {
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        savePicture(url);
                        return true;
                    }
                });
            }
            return view;
        }

        private void savePicture(String url) {
            final Context context = photoView.getContext().getApplicationContext();
            Drawable drawable = photoView.getDrawable();
            File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (drawable == placeholder || !(drawable instanceof BitmapDrawable) || picturesDir == null || url == null) {
                ToastUtils.showToastInContext(context, context.getString(R.string.viewer_save_failed));
                return;
            }
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            String name = Uri.parse(url).getLastPathSegment();
            name = (name == null ? "picture" : name.replaceFirst("\\.[^.]*$", "")) + ".png";
            final File file = new File(new File(picturesDir, PictureViewerSettings.viewerSetting), name);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean saved = writePng(bitmap, file);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInContext(context, saved
                                    ? context.getString(R.string.viewer_saved, file.getPath())
                                    : context.getString(R.string.viewer_save_failed));
                        }
                    });
                }
            }).start();
        }

        private static boolean writePng(Bitmap bitmap, File file) {
            File folder = file.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
