// Stand-in for the Play Store's update service, which can't be had here: a Robolectric shadow of
// AppUpdateManagerFactory.create that hands out the app-update library's own FakeAppUpdateManager.
// It reports no update unless a test's own call sets one. Registered in robolectric.properties.
package stubs

import android.content.Context

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AppUpdateManagerFactory::class)
class ShadowAppUpdateManagerFactory {
    companion object {
        /** The manager that create hands out next; a test may set one with an update available. */
        @JvmStatic
        var manager: FakeAppUpdateManager? = null

        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = manager ?: FakeAppUpdateManager(context)
    }
}
