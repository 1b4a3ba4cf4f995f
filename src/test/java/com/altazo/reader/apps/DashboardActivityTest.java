/*
 * Exercises the main dashboard under Robolectric: the first-run sync, device registration and
 * topic subscription against the test server, the offline path, the target screen of each tile and
 * drawer item, the Sibha shortcut, back-press handling, the one-time launch message and the
 * language passed to the Quran module. State flows through Session preferences and MyDatabase. For
 * that reason the helpers preset the three first-run flags before building the activity:
 * firstRunDashboard leaves only the data sync to run and waits for it, while settledDashboard
 * skips all three steps. The texts and post helpers are shared with other test classes for reading
 * screen text and querying the server directly.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.altazo.quran.UI.Activities.QuranSplashActivity;
import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.alroqia.AlroqiaActivity;
import com.altazo.reader.azkar.AzkarActivity;
import com.altazo.reader.azkar.AzkarInfoActivity;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.imams.ImamsActivity;
import com.altazo.reader.live.LiveBroadcastActivity;
import com.altazo.reader.partners.PartnersActivity;
import com.altazo.reader.prayers.PrayerTimesActivity;
import com.altazo.reader.rituals.RitualsActivity;
import com.altazo.reader.tourism.TourismActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private final Context context = TestSupport.context();

    @Test
    public void firstRunSyncsRegistersAndSubscribes() throws Exception {
        // The returned base URL is the one that post() queries later to inspect what the server
        // stored.
        String server = TestSupport.useServer();
        // As Android does when the app starts (Robolectric does not create manifest providers).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.altazo.reader.firebaseinitprovider");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
        TextView label = activity.findViewById(R.id.txtLanguage);
        // The three flags are set by separate asynchronous steps, so the test idles until all of
        // them hold instead of checking them one by one.
        assertTrue(TestSupport.idleUntil(() -> Session.ReadBoolean(context, "IsFCMRegistered", false)
                && Session.ReadBoolean(context, "IsSubscribeToTopic", false)
                && Session.ReadBoolean(context, "IsUpdatedFirstTime", false)));
        // The label names the language only after the sync; the offline test shows the bare
        // "Language" when no sync has run.
        assertEquals("Language: English", label.getText().toString());
        // The Calligraphy font of the dashboard's language is applied.
        assertEquals("font/english_font.otf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
        // A fatwa row in Site_Content shows that the sync wrote server data into the local
        // database.
        assertEquals("fatwa", new MyDatabase(context, null, null, 1).getColumnValue("Site_Content", "content_name", "content_name='fatwa'"));

        // The stand-in stored the device under the id the app saved, with the stand-in's token.
        String rows = post(server + "/mobile/Api.php", "tablename=Devices&where="
                + URLEncoder.encode("row_id=" + Session.Read(context, "UserId"), "UTF-8"));
        // The raw response is the failure message, so a mismatch shows what the server actually
        // returned.
        assertTrue(rows, rows.contains("\"TokenId\":\"" + Session.Read(context, "TokenId") + "\""));
        // Firebase keeps subscribed topics in its own preferences, so this checks the subscription
        // itself and not only the app's flag.
        assertTrue(FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.local", Context.MODE_PRIVATE)
                .getStringSet("topics", null).contains("notifications"));
    }

    @Test
    public void offlineRunsNoneOfTheThree() {
        TestSupport.useServer();
        // With no active network the dashboard treats the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Two seconds of main-looper time let queued work run, so the false flags show the steps
        // were skipped rather than still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Session.ReadBoolean(context, "IsUpdatedFirstTime", false));
        assertFalse(Session.ReadBoolean(context, "IsFCMRegistered", false));
        assertFalse(Session.ReadBoolean(context, "IsSubscribeToTopic", false));
        assertEquals("Language", ((TextView) activity.findViewById(R.id.txtLanguage)).getText().toString());
    }

    @Test
    public void tilesOpenTheirScreens() {
        DashboardActivity activity = settledDashboard();
        // tiles and screens are parallel arrays: entry i of one pairs with entry i of the other.
        // The Sibha tile expects the list screen because no Sibha dhikr is stored here.
        int[] tiles = {R.id.lnrScanCode, R.id.lnrAzkar, R.id.lnrPrayerTimes, R.id.lnrFatwa, R.id.lnrLiveBroadcast,
                R.id.lnrHowSay, R.id.lnrTourism, R.id.lnrQuran, R.id.lnrSibha, R.id.lnrImams, R.id.lnrAlroqia,
                R.id.lnrHajjUmrah};
        Class<?>[] screens = {ScanCodeActivity.class, AzkarActivity.class, PrayerTimesActivity.class,
                FatwaActivity.class, LiveBroadcastActivity.class, HowToSayActivity.class, TourismActivity.class,
                QuranSplashActivity.class, AzkarActivity.class, ImamsActivity.class, AlroqiaActivity.class,
                RitualsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // performClick returns true only when a listener is attached, so each tile must have
            // one; each click must also queue exactly one intent.
            assertTrue(activity.findViewById(tiles[i]).performClick());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // Passing a view that is not a tile shows the feature-soon toast and starts nothing.
        activity.openActivity(activity.findViewById(R.id.txtLanguage));
        assertEquals(context.getString(R.string.feature_soon), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sibhaOpensTheSingleDhikrElseTheList() {
        DashboardActivity activity = settledDashboard();
        // One language row and one azkar of type 2 are stored; that type is the one named by the
        // where extra checked later.
        MyDatabase db = new MyDatabase(context, null, null, 1);
        db.addLanguage(1, "English", "en");
        db.addAzkar(3, 1, "Sibha", "", "", 2);
        activity.findViewById(R.id.lnrSibha).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AzkarInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("azkar_id"));
        assertEquals("Sibha", started.getStringExtra("azkar_name"));

        // A second type-2 entry turns the single-item shortcut into the filtered list.
        db.addAzkar(4, 1, "Sibha two", "", "", 2);
        activity.findViewById(R.id.lnrSibha).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AzkarActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("azkar_type=2", started.getStringExtra("where"));
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPresses() {
        DashboardActivity activity = settledDashboard();
        DrawerLayout drawer = activity.findViewById(R.id.dashboard_drawer);
        // The drawer is opened without animation so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();

        // The first back press only closes the drawer. The close is animated, so it must settle
        // before the check, and no toast may appear yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the drawing pass that settles the closing drawer
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once the drawer is shut, the first press only shows the exit hint and the next one
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(context.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchMessageShowsOnce() {
        // Called only to select the server and preset the flags; the dashboard under test is the
        // one built from the intent that carries message and title.
        settledDashboard();
        Intent intent = new Intent(context, DashboardActivity.class).putExtra("message", "Fajr is now").putExtra("title", "Reader | Prayer times");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fajr is now", shadowOf(dialog).getMessage().toString());
        assertEquals("Reader | Prayer times", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing the record of the dismissed dialog means the null after recreate shows that no
        // new dialog was built, even though the recreated activity gets the same intent.
        ShadowAlertDialog.reset();
        controller.recreate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerAndHelpIconOpenTheirScreens() {
        DashboardActivity activity = settledDashboard();
        NavigationView nav = activity.findViewById(R.id.nv);
        // Parallel arrays again: the drawer item at index i must start the screen at index i.
        int[] items = {R.id.settings, R.id.language, R.id.partners, R.id.help};
        Class<?>[] screens = {SettingsPrefActivity.class, LanguageActivity.class, PartnersActivity.class, IntroActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        nav.getMenu().performIdentifierAction(R.id.send_feedback, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback item wraps a mailto SENDTO intent in a chooser, and the inner intent is
        // read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + context.getString(R.string.feedback_email), mail.getDataString());
        assertEquals(context.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A bare RoboMenuItem has no id of its own, so onOptionsItemSelected has to recognise help
        // by its title.
        RoboMenuItem help = new RoboMenuItem();
        help.setTitle(context.getString(R.string.action_help));
        assertTrue(activity.onOptionsItemSelected(help));
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The intro's start button closes that screen.
        introActivity.findViewById(R.id.btnStart).performClick();
        assertTrue(introActivity.isFinishing());
    }

    @Test
    public void quranTileOpensTheSplashInTheAppLanguage() {
        // Written before the dashboard is built so the app is in Arabic from creation.
        Session.Write(context, Session.LANG_CODE, "ar");
        DashboardActivity activity = settledDashboard();
        activity.findViewById(R.id.lnrQuran).performClick();
        // The language reaches the Quran module through a static field on its splash class, which
        // the assertion reads directly.
        assertEquals("ar", QuranSplashActivity.langCode);
        QuranSplashActivity splash = Robolectric.buildActivity(QuranSplashActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(com.altazo.quran.R.id.imgLogo).getVisibility());
        assertEquals("القرآن الكريم", ((TextView) splash.findViewById(com.altazo.quran.R.id.txtTitle)).getText().toString());
    }

    /** The dashboard's first sync with the stand-in (the device already registered), until it is done. */
    public static DashboardActivity firstRunDashboard() {
        // Marks registration and subscription done so only the data sync runs, then idles until
        // IsUpdatedFirstTime is set. The assertTrue fails the caller if that never happens. The
        // shown callers select the server with useServer first.
        Session.WriteBoolean(TestSupport.context(), "IsFCMRegistered", true);
        Session.WriteBoolean(TestSupport.context(), "IsSubscribeToTopic", true);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> Session.ReadBoolean(activity, "IsUpdatedFirstTime", false)));
        return activity;
    }

    /** A dashboard past its first run: the sync, registration and subscription are done. */
    public static DashboardActivity settledDashboard() {
        Context context = TestSupport.context();
        TestSupport.useServer();
        // With all three flags set, none of the first-run steps starts, so the dashboard comes up
        // without waiting on the network.
        for (String flag : new String[]{"IsUpdatedFirstTime", "IsFCMRegistered", "IsSubscribeToTopic"})
            Session.WriteBoolean(context, flag, true);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The visible texts under a view, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible adds nothing, and neither do its children, so hidden subtrees
        // are skipped whole; each TextView's text ends with its own newline.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    public static String post(String url, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST carrying the form as a UTF-8 body.
        // The whole response is read as one token by using the start-of-input delimiter \A. An
        // error status makes getInputStream throw, and an empty body makes next() throw; either
        // one fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
