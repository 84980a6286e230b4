/*
 * Implemented by a list screen; PhotoAdapter calls it with the tapped view and the holder's
 * adapter position at tap time.
 */
package com.gn.nazapad;

import android.view.View;

/**
 * Hears taps on a page of a note list: on the page, its name, its star and its selection box.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onNameClick(View view, int position);

    void onCollectClick(View view, int position);

    void onSelectClick(View view, int position);
}
