/*
 * Tests the account lookup against Robolectric's account manager and a contacts provider backed by
 * TableProvider. setUp registers the provider with one contact, publishes the activity to
 * UnityPlayer and constructs the plug-in. It also turns each callback into a string in results.
 * Each test then adds accounts, runs the lookup and compares results.
 */
package com.lorvimex.androidplugin.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.ContactsContract;

import com.lorvimex.androidplugin.TableProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoPluginTest {
    private Activity activity;
    private ShadowAccountManager accounts;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        accounts = shadowOf(AccountManager.get(activity));
        TableProvider contacts = Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        // The table names match the last path segment of the contacts email and phone Uris, which
        // is how TableProvider picks a table; data1 and data4 are the columns those kinds use for
        // the address or number and the display name.
        contacts.db.execSQL("CREATE TABLE emails (contact_id TEXT, data1 TEXT, data4 TEXT)");
        contacts.db.execSQL("CREATE TABLE phones (contact_id TEXT, data1 TEXT)");
        contacts.db.execSQL("INSERT INTO emails VALUES (?, ?, ?)", new Object[] {"7", "ann@mail.com", "Ann Lee"});
        contacts.db.execSQL("INSERT INTO phones VALUES (?, ?)", new Object[] {"7", "5550100"});
        UnityPlayer.currentActivity = activity;
        new AccountInfoPlugin();
        AccountInfoPlugin.setAccountCallbackListener(new IAccountCallback() {
            public void GetAccountComplete(String emails, String nameAndPhones) {
                results.add(emails + "|" + nameAndPhones);
            }

            public void GetAccountFail() {
                results.add("fail");
            }
        });
    }

    @Test
    public void readsTheEmailAccountsAndTheOwnersName() {
        // Both accounts are email addresses, so both are joined with a comma; only the first has
        // an emails row, and its name is the one reported.
        accounts.addAccount(new Account("ann@mail.com", "com.google"));
        accounts.addAccount(new Account("ann.work@mail.com", "com.google"));
        AccountInfoPlugin.getAccount();
        assertEquals("[ann@mail.com,ann.work@mail.com|Ann Lee]", results.toString());
    }

    @Test
    public void sortsPhoneAccountsApartAndFailsWithoutEmail() {
        accounts.addAccount(new Account("+15550100", "com.whatsapp"));
        // With only a phone-number account there is no email, so this call fails; the next one
        // reports the email, then the name and the phone-number account's name.
        AccountInfoPlugin.getAccount();
        accounts.addAccount(new Account("ann@mail.com", "com.google"));
        AccountInfoPlugin.getAccount();
        assertEquals("[fail, ann@mail.com|Ann Lee,+15550100]", results.toString());
    }

    @Test
    public void emailAccountsAsText() {
        accounts.addAccount(new Account("ann@mail.com", "com.google"));
        accounts.addAccount(new Account("+15550100", "com.whatsapp"));
        accounts.addAccount(new Account("bob@mail.org", "com.google"));
        // getEmailAccount follows each email with an underscore, the last one included, and leaves
        // out the account that is not an email.
        assertEquals("ann@mail.com_bob@mail.org_", new AccountInfoController(activity).getEmailAccount());
    }
}
