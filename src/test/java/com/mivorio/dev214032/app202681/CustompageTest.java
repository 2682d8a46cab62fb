/*
 * Robolectric tests for the Custompage activities, each built through its full lifecycle before a
 * test. The ShadowWebView records reload and goBack calls and hands back the WebViewClient and
 * DownloadListener the activity installed. The tests then invoke those callbacks directly to stand
 * in for WebView events. The loading spinner is checked as the action view of the refresh menu
 * item, read through the reflective optionsMenu helper.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CustompageTest {
    private ActivityController<Custompage67951> controller;
    private Custompage67951 page;
    private ShadowWebView web;

    @Before
    public void openPage() {
        controller = Robolectric.buildActivity(Custompage67951.class).setup();
        page = controller.get();
        web = shadowOf(page.webView);
    }

    /** The native options menu that ABS fills (shadowOf(activity).getOptionsMenu() stays null). */
    static Menu optionsMenu(android.app.Activity activity) throws Exception {
        Window window = activity.getWindow();
        // getDeclaredMethod searches only the window's runtime class, not its superclasses, so the
        // lookup throws if that class stops declaring the method.
        Method getPanelState = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
        getPanelState.setAccessible(true);
        Object panel = getPanelState.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
        Field menu = panel.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return (Menu) menu.get(panel);
    }

    @Test
    public void opensItsPage() {
        // Creating the page must load its bundled asset, set the title, and leave AdManager and
        // Analytics in the states shown.
        assertEquals("file:///android_asset/Custompage67951.html", web.getLastLoadedUrl());
        assertEquals("Page 67951", page.getSupportActionBar().getTitle().toString());
        assertEquals("started", AdManager.state);
        assertTrue(Analytics.screens.contains("Custom Page"));
    }

    @Test
    public void refreshReloadsThePage() {
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        // One refresh click gives exactly one reload.
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backWalksTheHistoryThenLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present, back must step back in the WebView and leave the activity running.
        web.setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With no history left, a full down and up back press must finish the activity without
        // another goBack. The main looper is idled so any posted work runs first.
        web.setCanGoBack(false);
        page.dispatchKeyEvent(back);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void spinnerShowsWhileAPageLoads() throws Exception {
        WebViewClient client = web.getWebViewClient();
        android.view.MenuItem refresh = optionsMenu(page).findItem(R.id.refresh);
        // onPageStarted must set progressVisible and give refresh an action view; onPageFinished
        // must clear both.
        client.onPageStarted(page.webView, "file:///android_asset/Custompage67951.html", null);
        assertTrue(page.progressVisible);
        assertNotNull(refresh.getActionView());
        client.onPageFinished(page.webView, "file:///android_asset/Custompage67951.html");
        assertFalse(page.progressVisible);
        assertNull(refresh.getActionView());
    }

    @Test
    public void spinnerStartedBeforeTheMenuShowsOnceItExists() throws Exception {
        // Only create() has run, so the page starts before the options menu exists. The spinner
        // must still appear once start, resume and visible build the menu.
        ActivityController<Custompage67953> other = Robolectric.buildActivity(Custompage67953.class).create();
        WebView webView = other.get().webView;
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "file:///android_asset/Custompage67953.html", null);
        other.start().resume().visible();
        assertNotNull(optionsMenu(other.get()).findItem(R.id.refresh).getActionView());
    }

    @Test
    public void failedLoadShowsDialogZero() {
        // A load error must show a dialog carrying the page_error_message string.
        web.getWebViewClient().onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://x/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.page_error_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void downloadIsHandedOn() {
        // The arguments are URL, user agent, empty content disposition, MIME type and length 10.
        // The page must pass URL and type on in an ACTION_VIEW intent.
        web.getDownloadListener().onDownloadStart("http://127.0.0.1/a.mp3", "agent", "", "audio/mpeg", 10);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/a.mp3", intent.getDataString());
        assertEquals("audio/mpeg", intent.getType());
    }

    @Test
    public void commonMenuStartsItsSection() {
        // A menu entry on one page must open the section class it names.
        Custompage70012 other = Robolectric.buildActivity(Custompage70012.class).setup().get();
        assertTrue(shadowOf(other).clickMenuItem(R.id.menu_Custompage67953));
        assertEquals(Custompage67953.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
