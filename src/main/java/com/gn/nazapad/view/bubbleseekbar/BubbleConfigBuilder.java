/*
 * Collects the settings for a MyBubbleSeekBar through chained setters and hands them to the bar
 * when build() calls seekBar.applyConfig(this), which can read the package-private fields or the
 * getters. Some setters write several fields at once: min() resets progress, thumbColor() also
 * sets trackColorSecond, and sectionColor() sets four colours, so a later, more specific setter
 * must come after the general one to win. trackSize, thumbRadius and thumbSize are converted from
 * dp to pixels on entry; the other sizes are stored as given. Values never set stay at the Java
 * defaults of 0 or false, and the show/always flags can only be switched on.
 */
package com.gn.nazapad.view.bubbleseekbar;

import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

import com.gn.nazapad.utils.ResourceUtils;

public class BubbleConfigBuilder {

    /**
     * No range checks are made among min, max and progress; progress is not clamped between min
     * and max here.
     */
    float min;
    float max;
    float progress;
    boolean alwaysShowBubble;//是否一直显示thumb上显示文字（对field.bubbleTextAlwaysVisible的赋值）
    int bubbleColor;//thumb上小矩形的颜色
    int bubbleTextColor;//thumb上小矩形文字的颜色
    int trackColor;//第一条track的颜色
    int secondTrackColor;//第二条track的颜色
    int thumbColor;
    int sectionColor;//section本身的颜色
    int sectionTextColor;//section上文字的颜色
    int textSize;//section文字的大
    boolean showSectionMark;//是否显示section，
    boolean showSectionText;//是否显示section文字，
    boolean showThumbText;//是否显示异形thumb的文字（showThumbTextAlways会根据它进行赋值）
    int trackSize;//track的宽度
    int trackColorSecond;//两个track默认应该一样，那么意义何在？
    int secondTrackSize;//应该和track的宽度一致（否则默认第二个是第一个的动画特效时的直径）
    int bubbleTextSize;//thumb上小矩形文字的大小
    boolean showThumb;//是否显示圆形thumb
    int thumbRadius;//圆形thumb的直径
    int sectionMark;//section上圆点的颜色
    boolean autoHideBubble;//是否自动隐藏thumb上的小矩形（对field.bubbleTextAlwaysVisible的赋值）
    boolean showRing;//是否显示thumb的动画特效（focused时）
    boolean showProgressText;//是否显示BubbleSeekBar的文字（进度或者section下方的文字）
    int textColorSecond;//BubbleSeekBar的文字颜色
    int thumbSize;//正方形thumb大小
    int thumbSpace;//正方形thumb里面小正方形的间距
    boolean showAnim;//是否显示正方形thumb的点击特效
    /**
     * The bar that build() configures; it is fixed at construction, so one builder always targets
     * the same bar.
     */
    private MyBubbleSeekBar seekBar;

    /**
     * Package-private, so callers outside this package cannot create a builder directly.
     */
    BubbleConfigBuilder(MyBubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Pushes the current state to the bar; calling it again after more setters applies the updated
     * state again.
     */
    public void build() {
        seekBar.applyConfig(this);
    }

    /**
     * MIN
     */
    public BubbleConfigBuilder min(float min) {
        // Setting min also moves progress to it, so progress(5).min(2) ends with progress 2; call
        // progress() after min() to keep a custom start value.
        this.min = min;
        progress = min;
        return this;
    }

    /**
     * MAX
     */
    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    /**
     * PROGRESS
     */
    public BubbleConfigBuilder progress(float progress) {
        this.progress = progress;
        return this;
    }

    /*****************************bubble section*****************************/
    //setting bubble
    //if you want always to show bubble, call it
    public BubbleConfigBuilder alwaysShowBubble() {
        this.alwaysShowBubble = true;
        return this;
    }

    public BubbleConfigBuilder bubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        return this;
    }

    public BubbleConfigBuilder bubbleTextColor(int bubbleTextColor) {
        this.bubbleTextColor = bubbleTextColor;
        return this;
    }

    //setting section
    public BubbleConfigBuilder trackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public BubbleConfigBuilder secondTrackColor(int secondTrackColor) {
        this.secondTrackColor = secondTrackColor;
        return this;
    }

    public BubbleConfigBuilder thumbColor(@ColorInt int thumbColor) {
        this.thumbColor = thumbColor;
        // Also overwrites trackColorSecond, so call trackColorSecond() afterwards if the second
        // track needs a different colour than the thumb.
        this.trackColorSecond = thumbColor;
        return this;
    }

    public BubbleConfigBuilder sectionColor(@ColorInt int sectionColor) {
        // One call colours the section, its text, its mark and the progress text; follow it with
        // sectionTextColor(), sectionMark() or textColorSecond() to override any single one.
        this.sectionColor = sectionColor;
        this.sectionTextColor = sectionColor;
        this.sectionMark = sectionColor;
        this.textColorSecond = sectionColor;
        return this;
    }

    public BubbleConfigBuilder sectionTextColor(@ColorInt int sectionTextColor) {
        // Overrides only the text colour that sectionColor() may have set, so it has to be called
        // after sectionColor().
        this.sectionTextColor = sectionTextColor;
        return this;
    }

    public BubbleConfigBuilder textSize(@IntRange(from = 1) int textSize) {
        this.textSize = textSize;
        return this;
    }

    //setting section mark
    public BubbleConfigBuilder showSectionMark() {
        this.showSectionMark = true;
        return this;
    }

    //setting section text
    public BubbleConfigBuilder showSectionText() {
        this.showSectionText = true;
        return this;
    }

    //setting thumb text
    public BubbleConfigBuilder showThumbText() {
        this.showThumbText = true;
        return this;
    }

    //设置第一条track的宽度
    public BubbleConfigBuilder trackSize(int trackSize) {
        // The argument is in dp and is stored in pixels, so getTrackSize() returns pixels.
        this.trackSize = ResourceUtils.dpToPx(trackSize);
        return this;
    }

    //设置第二条track的颜色
    public BubbleConfigBuilder trackColorSecond(@ColorInt int colorTrackSecond) {
        // Replaces the value copied from thumbColor(); whichever of the two is called last decides
        // the colour.
        this.trackColorSecond = colorTrackSecond;
        return this;
    }

    public BubbleConfigBuilder secondTrackSize(int secondTrackSize) {
        // Stored exactly as passed, with no dp conversion, unlike trackSize.
        this.secondTrackSize = secondTrackSize;
        return this;
    }

    //设置Thumb上小矩形文字大小
    public BubbleConfigBuilder bubbleTextSize(@IntRange(from = 1) int bubbleTextSize) {
        this.bubbleTextSize = bubbleTextSize;
        return this;
    }

    public BubbleConfigBuilder showThumb() {
        this.showThumb = true;
        return this;
    }

    //设置thumb的大小
    public BubbleConfigBuilder thumbRadius(int thumbRadius) {
        // Converted from dp to pixels before storing, so getThumbRadius() returns pixels.
        this.thumbRadius = ResourceUtils.dpToPx(thumbRadius);
        return this;
    }

    //设置section上那个点的颜色
    public BubbleConfigBuilder sectionMark(@ColorInt int sectionMark) {
        // Overrides the mark colour that sectionColor() sets, so it only takes effect when called
        // after it.
        this.sectionMark = sectionMark;
        return this;
    }

    //setting bubble
    //it focus, auto hide bubble
    public BubbleConfigBuilder autoHideBubble() {
        this.autoHideBubble = true;
        return this;
    }

    //focused show ring
    public BubbleConfigBuilder showRing() {
        this.showRing = true;
        return this;
    }

    //show process text under the bar
    public BubbleConfigBuilder showProgressText() {
        this.showProgressText = true;
        return this;
    }

    //set process text color
    public BubbleConfigBuilder textColorSecond(@ColorInt int textColor) {
        // Overrides the colour that sectionColor() assigns to the progress text, so call it after
        // sectionColor().
        this.textColorSecond = textColor;
        return this;
    }

    //设置正方形thumb大小
    public BubbleConfigBuilder thumbSize(int thumbSize) {
        // Converted from dp to pixels before storing, so getThumbSize() returns pixels.
        this.thumbSize = ResourceUtils.dpToPx(thumbSize);
        return this;
    }

    //设置正方形thumb里面小正方形的间距
    public BubbleConfigBuilder thumbSpace(@ColorInt int thumbSpace) {
        // Stored as given, without dp conversion.
        this.thumbSpace = thumbSpace;
        return this;
    }

    //是否显示正方形thumb的点击特效
    public BubbleConfigBuilder showAnim() {
        this.showAnim = true;
        return this;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isAlwaysShowBubble() {
        return alwaysShowBubble;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getBubbleTextColor() {
        return bubbleTextColor;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public int getSecondTrackColor() {
        return secondTrackColor;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public int getSectionColor() {
        return sectionColor;
    }

    public int getSectionTextColor() {
        return sectionTextColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isShowSectionMark() {
        return showSectionMark;
    }

    public boolean isShowSectionText() {
        return showSectionText;
    }

    public boolean isShowThumbText() {
        return showThumbText;
    }

    /**
     * Already in pixels, because trackSize() converts on entry.
     */
    public int getTrackSize() {
        return trackSize;
    }

    public int getTrackColorSecond() {
        return trackColorSecond;
    }

    public int getSecondTrackSize() {
        return secondTrackSize;
    }

    public int getBubbleTextSize() {
        return bubbleTextSize;
    }

    public boolean isShowThumb() {
        return showThumb;
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public int getSectionMark() {
        return sectionMark;
    }

    public boolean isAutoHideBubble() {
        return autoHideBubble;
    }

    public boolean isShowRing() {
        return showRing;
    }

    public boolean isShowProgressText() {
        return showProgressText;
    }

    public int getTextColorSecond() {
        return textColorSecond;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public int getThumbSpace() {
        return thumbSpace;
    }

    public boolean isShowAnim() {
        return showAnim;
    }

}
