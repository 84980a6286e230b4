/*
 * Collects image files, either the selected rows of a photo list or a single path, and turns them
 * into one share intent. shareFiles and shareImage only build the file list. share drops files
 * that are missing or outside the FileProvider, and derives a common MIME type through
 * getImageType. It then grants read access through the intent's clip data before opening the
 * chooser.
 */
package com.gn.nazapad.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens the system share chooser for page images. Files go out as content URIs of the app's
 * FileProvider (authority "&lt;package&gt;.fileprovider", roots in res/xml/file_paths.xml), with read
 * permission granted to the receiving app. When no file can be shared, a toast says so.
 */
public final class ShareUtils {

    private static final String TAG = "ShareUtils";

    private ShareUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Shares the image files of the rows at IApplication.selectedPositions. Rows without an image
     * file, like the date headers, are skipped.
     */
    public static void shareFiles(Activity activity, List<PhotoDataBean> photos) {
        List<File> files = new ArrayList<>();
        for (Integer position : IApplication.selectedPositions) {
            // A selected position outside photos is skipped instead of throwing
            // IndexOutOfBoundsException.
            if (position >= 0 && position < photos.size() && photos.get(position).pathOrdate != null) {
                files.add(new File(photos.get(position).pathOrdate));
            }
        }
        share(activity, files);
    }

    public static void shareImage(Activity activity, String path) {
        // A null path gives an empty list, which ends in the no-file toast.
        share(activity, path == null ? Collections.<File>emptyList() : Collections.singletonList(new File(path)));
    }

    /**
     * One file goes as ACTION_SEND, more as ACTION_SEND_MULTIPLE. The type is the files' image
     * type when they all have the same one, else image/*.
     */
    private static void share(Activity activity, List<File> files) {
        String authority = activity.getPackageName() + ".fileprovider";
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (File file : files) {
            // Missing files and directories are left out before a URI is made, so only files that
            // exist at this moment reach the chooser.
            if (!file.isFile()) {
                continue;
            }
            try {
                uris.add(FileProvider.getUriForFile(activity, authority, file));
            } catch (IllegalArgumentException e) {
                // Outside the provider's roots, or the provider is not declared.
                Log.w(TAG, "cannot share " + file, e);
                continue;
            }
            String fileType = getImageType(file);
            type = type == null || type.equals(fileType) ? fileType : "image/*";
        }
        // This check also covers an empty selection, so the chooser never opens without a stream.
        if (uris.isEmpty()) {
            ToastUtils.showToastInContext(activity, activity.getString(R.string.share_no_file));
            return;
        }

        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        // The grant covers the URIs in the clip data, which the chooser passes on to the target.
        ClipData clip = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clip);
        // The receiving app reads the content URIs only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }

    /**
     * The MIME type read from the file's header, for example image/png for a saved page; image/*
     * when it is not a picture BitmapFactory knows.
     */
    private static String getImageType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read, so no pixels are allocated for each
        // file.
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType != null ? options.outMimeType : "image/*";
    }
}
