/*
 * Drives the login, register, forgotten-password, country-picker, personal-centre and settings
 * screens under Robolectric against one CloudServer started for the whole class. Verification
 * codes are read straight from that server. Each test starts logged out with a fresh phone number
 * from a shared counter, so accounts registered by earlier tests never collide. The helpers open a
 * screen by clicking a button, reading the intent that click started and building that activity
 * from it. Server answers arrive asynchronously, so each action waits in clickAndSee until its
 * expected toast appears.
 */
package com.gn.nazapad.account.view;

import static com.gn.nazapad.activity.Screens.clickText;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.nextScreen;
import static com.gn.nazapad.activity.Screens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.bean.NationalityBean;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.activity.Main1Activity;
import com.gn.nazapad.activity.PdfActivity;
import com.gn.nazapad.activity.WebViewActivity;
import com.gn.nazapad.server.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (job 6) against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Each test registers its own number on the one server. */
    private static int numbers;
    /**
     * Number for the current test, set in nobodyIsLoggedIn; the helpers read it here instead of
     * taking it as an argument.
     */
    private static String phone;

    /**
     * Shared by every test in the class; codeSentTo reads back the code the server issued for an
     * area code and number.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = CloudServer.start();
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop();
    }

    @Before
    public void nobodyIsLoggedIn() {
        // UserManager is a singleton that outlives a test, so a user left logged in by the
        // previous test is cleared first.
        UserManager.getInstance().clearUser();
        // Appends the counter to a fixed prefix: the first test gets "13812345670", the second
        // "13812345671", and from the eleventh on the number is one digit longer.
        phone = "1381234567" + numbers++;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume; idle then lets work posted to the main looper, such
        // as a first load, run before the test looks.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends Activity> T openFrom(Activity from, int button, Class<T> type) {
        // A click only starts an intent. nextScreen reads that intent, the assert checks its
        // target class, and the activity is then built from the same intent so its extras carry
        // over.
        from.findViewById(button).performClick();
        Intent intent = nextScreen(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /** Clicks and waits for the toast the answer brings. */
    private static void clickAndSee(Activity activity, int button, int toast) throws Exception {
        // The expected text is resolved before the click so the comparison uses the app's own
        // string.
        String expected = activity.getString(toast);
        activity.findViewById(button).performClick();
        runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code on a register or forgotten-password screen and types the one "sent". */
    private static void typeTheSentCode(Activity activity) throws Exception {
        type(activity, R.id.edt_phone, phone);
        // The server only knows a code once the get-code request has succeeded, so the toast must
        // be awaited before the code is read back.
        clickAndSee(activity, R.id.tv_getCode, R.string.verification_already_send);
        // "86" is the area code the screens send when none is picked.
        type(activity, R.id.edt_verification_code, server.codeSentTo("86", phone));
    }

    private static void typePassword(Activity activity, String password) {
        type(activity, R.id.edt_pwd, password);
        // Both password fields get the same value, so the match check passes and only the server
        // decides.
        type(activity, R.id.edt_ensure_pwd, password);
    }

    private static void register(LoginActivity login, String name, String password) throws Exception {
        RegisterActivity register = openFrom(login, R.id.tv_register, RegisterActivity.class);
        type(register, R.id.edt_name, name);
        typeTheSentCode(register);
        typePassword(register, password);
        clickAndSee(register, R.id.tv_register, R.string.register_success);
    }

    private static void logIn(LoginActivity login, String password, int toast) throws Exception {
        type(login, R.id.edt_phone, phone);
        // The password goes into the view with id tv_pwd; the cast in type requires it to be an
        // EditText.
        type(login, R.id.tv_pwd, password);
        clickAndSee(login, R.id.bt_login, toast);
    }

    @Test
    public void aNewUserRegistersLogsInRenamesLogsOutAndResetsThePassword() throws Exception {
        // Logged out, the personal centre's avatar leads to the login screen, which the rest of
        // the test reuses.
        LoginActivity login = openFrom(open(PersonalCenterActivity.class, null), R.id.imv_avatar, LoginActivity.class);
        register(login, "Ann", "secret1");
        logIn(login, "secret1", R.string.login_success);
        assertEquals(Main1Activity.class.getName(), nextScreen(login).getComponent().getClassName());
        // The bind key is the area code followed by the number, for example "86" + "13812345670".
        assertEquals("86" + phone, UserManager.getBindKey());

        // A newly built main screen reads the user that the login saved in UserManager.
        Main1Activity main = open(Main1Activity.class, null);
        assertEquals("Ann", text(main, R.id.tv_username));
        PersonalCenterActivity centre = openFrom(main, R.id.iv_admin, PersonalCenterActivity.class);
        assertEquals("Ann", text(centre, R.id.tv_userName));
        centre.findViewById(R.id.imv_avatar).performClick();
        assertNull("logged in, the avatar leads nowhere", nextScreen(centre));

        AccountSettingActivity settings = openFrom(centre, R.id.ll_account_setting, AccountSettingActivity.class);
        type(settings, R.id.edt_nickname, "Bea");
        clickAndSee(settings, R.id.tv_save, R.string.change_nickname_success);
        // A successful save finishes the settings screen.
        assertTrue(settings.isFinishing());
        // A newly built personal centre shows the new nickname, which proves the change reached
        // the stored user and not only the settings screen.
        assertEquals("Bea", open(PersonalCenterActivity.class, null).<TextView>findViewById(R.id.tv_userName).getText().toString());

        centre.findViewById(R.id.tv_exit_login).performClick();
        // Exiting asks for confirmation first; only the yes button starts the logout.
        clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
        // The logout completes asynchronously, so the test waits before checking where the centre
        // leads.
        runUntil(() -> !UserManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextScreen(centre).getComponent().getClassName());

        // The login screen opened at the start is still alive and serves the forgotten-password
        // flow.
        ForgetPwdActivity forget = openFrom(login, R.id.tv_forget_pwd, ForgetPwdActivity.class);
        typeTheSentCode(forget);
        typePassword(forget, "newpass1");
        clickAndSee(forget, R.id.tv_reset_pwd, R.string.reset_pwd_success);
        // The old password is now refused and the new one accepted, and the nickname from the
        // rename survives the reset.
        logIn(login, "secret1", R.string.incorrect_username_or_password);
        logIn(login, "newpass1", R.string.login_success);
        assertEquals("Bea", UserManager.getInstance().getUser().getNickname());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAnUnknownUser() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // An empty phone is refused first and an empty password second, both before any request; a
        // well-formed but unregistered number is refused by the server.
        clickAndSee(login, R.id.bt_login, R.string.account_cannot_empty);
        type(login, R.id.edt_phone, phone);
        clickAndSee(login, R.id.bt_login, R.string.pwd_cannot_empty);
        logIn(login, "secret1", R.string.the_user_does_not_exist);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongOrExpiredCodeAndATakenNumberAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        RegisterActivity register = openFrom(login, R.id.tv_register, RegisterActivity.class);
        type(register, R.id.edt_name, "Cid");
        typeTheSentCode(register);
        typePassword(register, "secret1");
        // Reads the same code again, the one typeTheSentCode already typed.
        String code = server.codeSentTo("86", phone);
        // Picks a six-digit code that cannot equal the real one: "000000" unless the real code is
        // itself "000000", then "111111".
        type(register, R.id.edt_verification_code, code.equals("000000") ? "111111" : "000000");
        clickAndSee(register, R.id.tv_register, R.string.the_verification_code_incorrect);
        // After expireCodes the correct code is rejected as expired rather than incorrect.
        server.expireCodes();
        type(register, R.id.edt_verification_code, code);
        clickAndSee(register, R.id.tv_register, R.string.the_verification_code_expired);

        // The failed attempts left the number free, so a full registration now succeeds; asking
        // for a code for that number again is refused before any code is sent.
        register(login, "Cid", "secret1");
        RegisterActivity again = openFrom(login, R.id.tv_register, RegisterActivity.class);
        type(again, R.id.edt_phone, phone);
        clickAndSee(again, R.id.tv_getCode, R.string.user_already_exists);
    }

    @Test
    public void theCountryPickerSetsTheAreaCodeLoginSends() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        CountryActivity countries = openFrom(login, R.id.ll_code, CountryActivity.class);
        ListView list = countries.findViewById(R.id.lv_country);
        // The country list fills asynchronously, so the loop below waits until it has rows.
        runUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose language field is "Japan".
            if ("Japan".equals(((NationalityBean) list.getAdapter().getItem(i)).getLanguage())) {
                list.performItemClick(null, i, i);
            }
        }
        // Picking a country finishes the picker, and the login screen then shows its area code and
        // name.
        assertTrue(countries.isFinishing());
        assertEquals("+81", text(login, R.id.tv_area_code));
        assertEquals("Japan", text(login, R.id.tv_country));
    }

    @Test
    public void thePersonalCentreChecksTheVersionAndOpensTheGuidesAndTheWebPage() throws Exception {
        PersonalCenterActivity centre = open(PersonalCenterActivity.class, null);
        // The server holds no newer version, so the version row ends with the newest-version
        // toast.
        clickAndSee(centre, R.id.rl_app_version, R.string.jn_tip_newestversion);
        // Each pair is a button id and the title its PDF screen must show.
        int[][] guides = {{R.id.ll_haoshow, R.string.pdf_title_introduce}, {R.id.ll_use_guide, R.string.pdf_title_use}};
        for (int[] guide : guides) {
            PdfActivity pdf = openFrom(centre, guide[0], PdfActivity.class);
            assertEquals(pdf.getString(guide[1]), text(pdf, R.id.tv_title));
        }
        // The mail item opens WebViewActivity.
        centre.findViewById(R.id.item_mail).performClick();
        assertEquals(WebViewActivity.class.getName(), nextScreen(centre).getComponent().getClassName());
    }
}
