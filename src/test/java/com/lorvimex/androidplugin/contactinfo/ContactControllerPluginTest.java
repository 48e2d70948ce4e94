/*
 * Tests the contact reader by answering its Contacts queries from a TableProvider registered at
 * ContactsContract.AUTHORITY, with one table each for contacts, phones and emails. AsyncTask work
 * is redirected to a PausedExecutorService, so ContactControllerPlugin.getContact only queues the
 * lookup. The getContact helper then runs the background work and idles the main looper, after
 * which the listener has received names, numbers and emails as three comma-joined strings.
 */
package com.lorvimex.androidplugin.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lorvimex.androidplugin.TableProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactControllerPluginTest {
    private Activity activity;
    private TableProvider contacts;
    private final PausedExecutorService background = new PausedExecutorService();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // This must happen before any AsyncTask starts; tearDown resets it to null so other tests
        // get the default executor back.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        contacts = Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        contacts.db.execSQL("CREATE TABLE contacts (_id TEXT, display_name TEXT, has_phone_number TEXT)");
        contacts.db.execSQL("CREATE TABLE phones (contact_id TEXT, data1 TEXT)");
        contacts.db.execSQL("CREATE TABLE emails (contact_id TEXT, data1 TEXT)");
        UnityPlayer.currentActivity = activity;
        new ContactControllerPlugin();
        ContactControllerPlugin.init();
        shadowOf(activity.getMainLooper()).idle();
        ContactControllerPlugin.setContactCallbackListener(new IContactCallback() {
            public void GetContactComplete(String names, String numbers, String emails) {
                results.add(names + "|" + numbers + "|" + emails);
            }

            public void GetContactFail() {
                results.add("fail");
            }
        });
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private void addContact(String id, String name, String... numbersThenEmail) {
        // has_phone_number is "1" whenever any extra value is given, even an email alone;
        // addContact("2", "Cid") stores "0" and no phone or email rows.
        contacts.db.execSQL("INSERT INTO contacts VALUES (?, ?, ?)", new Object[] {id, name, numbersThenEmail.length > 0 ? "1" : "0"});
        for (int i = 0; i < numbersThenEmail.length; i++) {
            String table = numbersThenEmail[i].contains("@") ? "emails" : "phones";
            contacts.db.execSQL("INSERT INTO " + table + " VALUES (?, ?)", new Object[] {id, numbersThenEmail[i]});
        }
    }

    private void getContact() {
        ContactControllerPlugin.getContact();
        background.runAll();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void readsAllContacts() {
        addContact("1", "Ann", "5550100", "ann@mail.com");
        addContact("2", "Bob", "5550111");
        getContact();
        // Bob has no email, so "none" fills his place in the email list. After the result the
        // dialog must be hidden and every cursor the provider handed out must be closed.
        assertEquals("[Ann,Bob|5550100,5550111|ann@mail.com,none]", results.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (Cursor cursor : contacts.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aCommaInANameKeepsTheNamesInLineWithTheNumbers() {
        addContact("1", "Doe, Jane", "5550100");
        addContact("2", "Bob", "5550111");
        getContact();
        // The comma inside "Doe, Jane" is replaced with a space, giving "Doe  Jane", so splitting
        // the names on commas still yields two names for two numbers.
        assertEquals("[Doe  Jane,Bob|5550100,5550111|none,none]", results.toString());
    }

    @Test
    public void listsANamePerPhoneAndSkipsContactsWithoutOne() {
        addContact("1", "Ann", "5550100", "5550101");
        addContact("2", "Cid");
        addContact("3", "Bob", "5550111", "bob@mail.org");
        getContact();
        assertEquals("[Ann,Ann,Bob|5550100,5550101,5550111|none,bob@mail.org]", results.toString());
    }

    @Test
    public void failsWhenThereAreNoContacts() {
        getContact();
        // With no rows at all the listener gets only a failure, never an empty success.
        assertEquals("[fail]", results.toString());
    }

    @Test
    public void destroyLoaderStopsTheTaskAndHidesTheDialog() {
        addContact("1", "Ann", "5550100");
        ContactControllerPlugin.getContact();
        // The dialog appears as soon as getContact is called, before any background work has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calling destroyLoader while the task is still queued must dismiss the dialog and stop
        // any result from reaching the listener.
        ContactControllerPlugin.destroyLoader();
        background.runAll();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());
    }
}
