/*
 * Keeps the Application and three directory paths (image, note, db) under the app's internal files
 * directory, all set once by init and read through getters that throw NullPointerException until
 * then. It also checks passwords and Chinese text, and installs input filters on an EditText that
 * report rejected input with a toast through ToastUtils.
 */
package com.gn.nazapad.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.gn.nazapad.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用相关
 */
public final class AppUtils {
    /**
     * Throws even when reached through reflection, so the class is used only through its static
     * members.
     */
    private AppUtils() {
        // UtilityClass
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @SuppressLint("StaticFieldLeak")
    private static Application application;
    private static String imageDir;
    private static String dbDir;
    private static String noteDir;

    public static void init(@NonNull Application application) {
        AppUtils.application = application;
        // Each path ends with a separator, so callers can append a file name directly, e.g.
        // filesDir + "/image/" + "a.png".
        imageDir = application.getApplicationContext().getFilesDir().getAbsolutePath() + "/image" + File.separatorChar;
        noteDir = application.getApplicationContext().getFilesDir().getAbsolutePath() + "/note" + File.separatorChar;
        dbDir = application.getApplicationContext().getFilesDir().getAbsolutePath() + "/db" + File.separatorChar;
        File dirImage = new File(imageDir);
        if (!dirImage.exists()) {
            dirImage.mkdirs();
        }
        File dirNote = new File(noteDir);
        if (!dirNote.exists()) {
            dirNote.mkdirs();
        }
        File dirDb = new File(dbDir);
        if (!dirDb.exists()) {
            dirDb.mkdirs();
        }
    }

    public static Application getApplication() {
        if (application == null) {
            throw new NullPointerException("u should init first");
        }
        return application;
    }

    public static String getImageDir() {
        if (imageDir == null) {
            throw new NullPointerException("u should init first");
        }
        return imageDir;
    }

    public static String getDbDir() {
        if (dbDir == null) {
            throw new NullPointerException("u should init first");
        }
        return dbDir;
    }

    public static String getNoteDir() {
        if (noteDir == null) {
            throw new NullPointerException("u should init first");
        }
        return noteDir;
    }

    public static boolean isValidPassword(String str) {
        String check = "\\w{6,16}+";//6-16位字母,数字,下划线
        // matches needs the whole string to fit, so "abc_12" (6 word characters) passes while
        // "abc12" (5) or "abc-123" fail; strings with Chinese characters are rejected before the
        // pattern is tried.
        return !containsChinese(str) && str.matches(check);
    }

    public static boolean containsChinese(String data) {
        // The pattern also matches the empty string, so find() stops at every position, and only a
        // non-empty group means a character in U+4E00–U+9FA5 was seen. For "ab中" the first two
        // matches are empty and the third is "中", giving true.
        String rx = "([\\u4E00-\\u9FA5]*+)";
        Pattern r = Pattern.compile(rx);
        Matcher m = r.matcher(data);
        boolean find = false;
        while (m.find()) {
            if (!"".equals(m.group(1))) {
                find = true;
            }
        }
        return find;
    }

    public static void limitInputFilters(EditText editText) {
        //限制输入框可输入中英文、数字和下划线,长度7个字符
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only the inserted text is checked, not what is already in the field. One
                        // disallowed character drops the whole insertion, e.g. pasting "ab-c"
                        // inserts nothing and shows a toast, while returning null keeps the
                        // insertion as typed.
                        Matcher matcher = pattern.matcher(source);
                        if (!matcher.find()) {
                            return null;
                        } else {
                            ToastUtils.showToastRes(R.string.only_enter_chinese_english_numbers);
                            return "";
                        }
                    }
                },
                new InputFilter.LengthFilter(7)//限制长度
        });
    }
}
