/*
 * Holds fixed integer Android resource IDs, grouped by resource type. The upgrade code passes them
 * to setContentView, findViewById, Dialog themes and LayoutInflater. They are plain constants, so
 * each must match an ID in the packaged resources exactly, or a lookup finds the wrong resource or
 * none.
 */
package com.garsazo.lib.upgrade;

public final class UpgradeResources {

    /**
     * String resource IDs, in the form Context.getString accepts.
     */
    public static final class StringResources {
        public static final int app_name = 2131296283;
        public static final int loading_firmware = 2131296568;
        public static final int get_new_version = 2131296565;
        public static final int upgrade_version_info = 2131296574;
        public static final int change_update_model = 2131296561;
        public static final int update_success_change_model = 2131296572;
        public static final int change_update_model_success = 2131296562;
        public static final int has_no_upgrade_firmware = 2131296566;
        public static final int write_upgrades = 2131296575;
        public static final int change_model = 2131296560;
        public static final int firmware_upgrade_success = 2131296564;
        public static final int tip_choose_mode = 2131296571;
        public static final int updating_tips = 2131296573;
        public static final int is_news_version = 2131296567;
        public static final int ok = 2131296570;
        public static final int download = 2131296563;
        public static final int yes = 2131296576;
        public static final int no = 2131296569;
        public static final int cancel = 2131296559;
    }

    /**
     * dialog is the theme UpgradeDialog passes to its superclass. dialog_bottom is the theme for
     * the confirm dialogs in DialogUtils.
     */
    public static final class StyleResources {
        public static final int dialog_nofloat = 2131427727;
        public static final int ActionSheetDialogStyle = 2131427489;
        public static final int dialog_bottom = 2131427724;
        public static final int DialogWindowBottomPopupAnim = 2131427553;
        public static final int dialog = 2131427723;
    }

    /**
     * Attribute IDs. The same values appear, in matching order, in
     * StyleableResources.NumberProgressSetBar, and numberProgressBarSetStyle is the single entry
     * of StyleableResources.Themes.
     */
    public static final class AttrResources {
        public static final int set_progress_reached_bar_height = 2130771972;
        public static final int set_progress_unreached_bar_height = 2130771973;
        public static final int set_loadmax = 2130771969;
        public static final int set_progress_unreached_color = 2130771970;
        public static final int set_progress_reached_color = 2130771971;
        public static final int set_progress_text_color = 2130771975;
        public static final int set_progress_text_offset = 2130771976;
        public static final int set_progress_text_size = 2130771974;
        public static final int numberProgressBarSetStyle = 2130771978;
        public static final int set_progress = 2130771968;
        public static final int set_progress_text_visibility = 2130771977;
    }

    public static final class AnimResources {
        public static final int dialog_bottom_enter_anim = 2131034128;
        public static final int dialog_bottom_exit_anim = 2131034129;
    }

    /**
     * dialog_loading_set_version is the content of UpgradeDialog. dialog_common is the confirm
     * dialog body, and toast_item is the custom toast view.
     */
    public static final class LayoutResources {
        public static final int dialog_common = 2130968668;
        public static final int toast_item = 2130968718;
        public static final int dialog_loading_set_version = 2130968669;
        public static final int dialog_version_update = 2130968671;
    }

    /**
     * txt_loading and numberSetBar are looked up in the loading layout. tvTip, btnCancel and
     * btnConfirm are found in dialog_common, and toast_text in toast_item.
     */
    public static final class IdResources {
        public static final int invisible = 2131689499;
        public static final int visible = 2131689500;
        public static final int scrollView = 2131689607;
        public static final int tvContent = 2131689909;
        public static final int btnDownload = 2131689910;
        public static final int tvTitle = 2131689908;
        public static final int btnCancel = 2131689902;
        public static final int tvTip = 2131689901;
        public static final int txt_loading = 2131689904;
        public static final int btnConfirm = 2131689903;
        public static final int toast_text = 2131690051;
        public static final int numberSetBar = 2131689905;
        public static final int toast_item = 2131690050;
    }

    public static final class DrawableResources {
        public static final int bg_doc_right_menu = 2130837589;
    }

    /**
     * Each index constant gives an attribute's position in the matching array, which is the form
     * TypedArray lookups after obtainStyledAttributes use. Example:
     * NumberProgressSetBar_set_progress_text_size is 6, and element 6 of NumberProgressSetBar
     * equals AttrResources.set_progress_text_size. Array order and index values must always change
     * together.
     */
    public static final class StyleableResources {
        public static final int NumberProgressSetBar_set_progress_unreached_bar_height = 5;
        public static final int NumberProgressSetBar_set_progress = 0;
        public static final int NumberProgressSetBar_set_progress_text_visibility = 9;
        public static final int NumberProgressSetBar_set_progress_text_color = 7;
        public static final int NumberProgressSetBar_set_progress_unreached_color = 2;
        public static final int Themes_numberProgressBarSetStyle = 0;
        public static final int NumberProgressSetBar_set_progress_reached_bar_height = 4;
        public static final int NumberProgressSetBar_set_progress_text_offset = 8;
        public static final int NumberProgressSetBar_set_progress_text_size = 6;
        public static final int NumberProgressSetBar_set_loadmax = 1;
        public static final int NumberProgressSetBar_set_progress_reached_color = 3;
        /**
         * Has one entry, so Themes_numberProgressBarSetStyle is index 0.
         */
        public static final int[] Themes = {2130771978};
        /**
         * The values run in ascending order, the order obtainStyledAttributes expects for an
         * attribute array.
         */
        public static final int[] NumberProgressSetBar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977};
    }
}
