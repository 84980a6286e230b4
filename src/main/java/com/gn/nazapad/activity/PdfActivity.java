/*
 * Picks the guide PDF from the PDF_TYPE extra: the introduction only when the extra equals
 * PDF_TYPE_INTRODUCE, the user guide otherwise. Each page is shown as a full-width ImageView in a
 * LinearLayout, and all pages are rendered at once while the screen is built. PdfRenderer needs
 * Lollipop, so on older systems, or when the file is missing or unreadable, the empty text is
 * shown instead.
 */
package com.gn.nazapad.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.utils.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Shows a guide PDF, one ImageView per page: the user guide for the extra Constants.PDF_TYPE =
 * PDF_TYPE_USE, the introduction for PDF_TYPE_INTRODUCE, read from their files under Constants.
 */
public class PdfActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView backText = (TextView) findViewById(R.id.tv_back);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        LinearLayout pagesLayout = (LinearLayout) findViewById(R.id.ll_pdf_pages);
        TextView emptyText = (TextView) findViewById(R.id.tv_pdf_empty);
        backText.setOnClickListener(this);

        boolean introduce = Constants.PDF_TYPE_INTRODUCE.equals(getIntent().getStringExtra(Constants.PDF_TYPE));
        titleText.setText(introduce ? R.string.pdf_title_introduce : R.string.pdf_title_use);
        File pdf = new File(introduce ? Constants.INTRODUCE_PDF_PATH : Constants.USE_PDF_PATH);
        // The version check comes first, so showPages and its PdfRenderer are never reached before
        // Lollipop.
        boolean shown = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && showPages(pdf, pagesLayout);
        emptyText.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /** Renders every page of the file at the screen's width; false when the file can't be read. */
    private boolean showPages(File pdf, LinearLayout pagesLayout) {
        if (!pdf.isFile()) {
            return false;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        PdfRenderer renderer = null;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Keeps the page's aspect ratio at screen width. For example, a width of 1080 and
                // a 595 by 842 page give 1080*842/595 = 1528. The max calls stop a zero page width
                // from dividing by zero and a zero result from making an empty bitmap.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Pages are transparent where nothing is drawn.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page must be closed before the next openPage, because PdfRenderer allows
                // only one open page at a time.
                page.close();
                ImageView pageImage = new ImageView(this);
                pageImage.setAdjustViewBounds(true);
                pageImage.setImageBitmap(bitmap);
                pagesLayout.addView(pageImage, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            return true;
        } catch (IOException | RuntimeException e) {
            // Pages already added are removed, so a half-rendered document never shows next to the
            // empty text.
            pagesLayout.removeAllViews();
            return false;
        } finally {
            // The renderer is closed on every path, which also releases the file descriptor it was
            // given.
            if (renderer != null) {
                renderer.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }
}
