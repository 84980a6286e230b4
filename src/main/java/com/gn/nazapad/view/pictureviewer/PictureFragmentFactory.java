/*
 * Creates one pager page per picture. newInstance stores only the URL in the fragment's arguments,
 * while onCreateView reads the static errorImage at the moment the view is made, so a change to it
 * reaches pages whose views are made afterwards. Each view shows the placeholder first and then
 * hands the same PhotoView and the URL to ImageLoader.
 */
package com.gn.nazapad.view.pictureviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.nazapad.R;
import com.gn.nazapad.utils.ImageLoader;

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
    public static int errorImage;
    /**
     * Whether a page offers its optional action, saving the picture; every caller turns it off,
     * so the pages offer none.
     */
    public static boolean enableDownload;

    private PictureFragmentFactory() {
    }

    /**
     * @param url a local file path or an http(s) URL
     */
    public static Fragment newInstance(String url) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        // Arguments are saved with the fragment, so the URL survives the fragment being
        // re-created.
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One picture.
     */
    public static class PictureFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Not attached here; the container adds the returned view itself.
            View view = inflater.inflate(R.layout.fragment_picture_viewer, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            // 0 means no drawable, so the view stays empty until the picture arrives.
            if (errorImage != 0) {
                photoView.setImageDrawable(ContextCompat.getDrawable(inflater.getContext(), errorImage));
            }
            // getArguments() is null for a PictureFragment made without newInstance, which would
            // throw here.
            ImageLoader.display(inflater.getContext(), getArguments().getString(ARG_URL), photoView);
            return view;
        }
    }
}
