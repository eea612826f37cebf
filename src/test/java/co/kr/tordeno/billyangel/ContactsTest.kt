/*
 * Checks the contacts bridge call on MainActivity. PhoneBook is registered under the contacts
 * authority, so number lookups resolve against its two entries. showContacts "2" starts a
 * multi-pick screen with request code 502, and its "result" list of "name;number" strings reaches
 * the page. "1" starts a pick on Phone.CONTENT_URI with code 501, and the returned URI is looked
 * up in the provider. Without READ_CONTACTS the screen requests the permission. When a rationale
 * is due, it shows a dialog whose positive button opens the app's settings page.
 */
package co.kr.tordeno.billyangel

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_CONTACTS
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The phone book: name by number, found by the number in the query's argument or the picked URI's last segment. */
class PhoneBook : ContentProvider() {
    private val people = mapOf("Kim" to "0101111", "Lee" to "0102222")
    override fun onCreate() = true
    /**
     * Projection, selection and order are ignored, and every row reports one phone number.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER)).apply {
            // For example, with args null and the URI Phone.CONTENT_URI/0102222, only Lee matches.
            // An unknown number yields an empty cursor.
            people.filterValues { it == (args?.get(0) ?: uri.lastPathSegment) }.forEach { (name, number) -> addRow(arrayOf(name, number, 1)) }
        }
    /**
     * The write methods change nothing: insert returns null, and delete and update report zero
     * rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    @get:Rule val servers = StubServers()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Sends showContacts through bridge to the main web view, then idles the main looper so the
     * handling runs before the test looks for started screens.
     */
    private fun showContacts(value: String) {
        bridge(main.binding.mainWebView, "showContacts", value)
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun pickedContactsReachThePage() {
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_CONTACTS)
        showContacts("2")
        val multi = shadowOf(main).nextStartedActivityForResult
        assertEquals(502, multi.requestCode)
        // The picked entries come back in order as "name;number" strings under "result".
        val picked = Intent().putStringArrayListExtra("result", arrayListOf("Kim;0101111", "Lee;0102222"))
        shadowOf(main).receiveResult(multi.intent, RESULT_OK, picked)
        val page = shadowOf(main.binding.mainWebView)
        assertEquals("javascript:setContacts('Kim\u0018Lee', '0101111\u00180102222')", page.lastLoadedUrl)

        showContacts("1")
        val single = shadowOf(main).nextStartedActivityForResult
        assertEquals(501, single.requestCode)
        assertEquals(Phone.CONTENT_URI, single.intent.data)
        // The result carries the number appended to Phone.CONTENT_URI. The lookup through
        // PhoneBook turns it into Lee.
        shadowOf(main).receiveResult(single.intent, RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "0102222")))
        assertEquals("javascript:setContacts('Lee', '0102222')", page.lastLoadedUrl)
    }

    @Test
    fun withoutPermissionAsksThenOffersSettings() {
        shadowOf(app).denyPermissions(READ_CONTACTS)
        // Drops the screens started during setup, so the later checks see only what showContacts
        // does.
        shadowOf(main).clearNextStartedActivities()
        showContacts("1")
        // The first call only requests the permission and does not open a picker.
        assertArrayEquals(arrayOf(READ_CONTACTS), shadowOf(main).lastRequestedPermission.requestedPermissions)
        shadowOf(main).clearNextStartedActivities()

        // Once a rationale is due, no screen opens; a dialog is shown instead.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
        showContacts("1")
        assertNull(shadowOf(main).nextStartedActivity)
        // The positive button opens the details settings for this app's "package:" URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(main.mainLooper).idle()
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }
}
