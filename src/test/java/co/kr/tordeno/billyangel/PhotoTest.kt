/*
 * Checks the file chooser of MainActivity's WebView for picking or capturing an image. Before
 * camera permission is granted, it requests that permission and answers the page's callback with
 * null. Once granted, a pick starts a chooser, and a capture starts the camera with a
 * file-provider output URI. receiveResult replays each result, and the test reads what the
 * callback was given in got.
 */
package co.kr.tordeno.billyangel

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient.FileChooserParams
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoTest {
    @get:Rule val servers = StubServers()

    /**
     * Open-mode, image-only chooser parameters; capture decides between taking a picture and
     * picking one.
     */
    private fun params(capture: Boolean) = object : FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    @Test
    fun pickedOrCapturedPictureReachesThePageOnceCameraAllowed() {
        val app = RuntimeEnvironment.getApplication()
        // With notifications already granted, the next permission request seen comes from the
        // chooser.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = main.binding.mainWebView
        val chrome = shadowOf(web).webChromeClient
        // Starts as an empty array, not null, so a null answer from the callback can be detected.
        var got: Array<Uri>? = emptyArray()
        fun choose(capture: Boolean) = chrome.onShowFileChooser(web, { got = it }, params(capture))

        choose(false)
        assertNull(got)
        // Without camera permission the callback gets null at once and CAMERA alone is requested.
        assertArrayEquals(arrayOf(CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions)

        shadowOf(app).grantPermissions(CAMERA)
        // Earlier starts are dropped, so the next started-for-result is the chooser.
        shadowOf(main).clearNextStartedActivities()
        choose(false)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(main).receiveResult(pick.intent, RESULT_OK, Intent().setData(image))
        // The picked image arrives as the result's data URI and is passed on as a one-element
        // array.
        assertArrayEquals(arrayOf(image), got)

        choose(true)
        val capture = shadowOf(main).nextStartedActivityForResult
        // Capture uses request code 107, and its output is a file-provider URI under files with a
        // 14-digit .png name.
        assertEquals(107, capture.requestCode)
        val file = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertTrue("$file", "$file".matches(Regex("content://co.kr.tordeno.billyangel.fileprovider/files/\\d{14}\\.png")))
        shadowOf(main).receiveResult(capture.intent, RESULT_OK, null)
        // The camera returns no data, so the callback gets the URI that was sent in EXTRA_OUTPUT.
        assertArrayEquals(arrayOf(file), got)

        choose(true)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, RESULT_CANCELED, null)
        // A cancelled capture answers null, replacing the earlier result.
        assertNull(got)
    }
}
