/*
 * Checks where SplashActivity goes after its delay: to LoginActivity with no stored user, to
 * DashboardActivity when one is saved in UserHelper_sqlite, and nowhere when an update is
 * available, in which case the immediate update flow is shown instead. Each test builds the
 * activity and advances the main looper's clock two seconds so the delayed work runs. The update
 * case relies on ShadowAppUpdateManagerFactory handing out the manager placed in its static field.
 * That field is cleared after each test, so later tests get a manager that reports no update.
 */
package nzhi.apps.epresensicilacap

import android.os.Looper

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

import java.time.Duration

import nzhi.apps.epresensicilacap.activity.DashboardActivity
import nzhi.apps.epresensicilacap.activity.LoginActivity
import nzhi.apps.epresensicilacap.activity.SplashActivity
import nzhi.apps.epresensicilacap.helper.UserHelper_sqlite

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.ShadowAppUpdateManagerFactory

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun startSplash(): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the paused looper by two seconds runs the tasks due by then, so these tests
        // assume the splash posts its navigation within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    @After
    fun noUpdate() {
        // The field is static and outlives the test, so leaving a manager in place would make
        // later splash tests see an update.
        ShadowAppUpdateManagerFactory.manager = null
    }

    @Test
    fun withoutStoredUserOpensLogin() {
        val next = shadowOf(startSplash()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
    }

    @Test
    fun withStoredUserOpensDashboard() {
        UserHelper_sqlite(RuntimeEnvironment.getApplication())
            .saveuser("1987", "Sari", "", "tok", "", "Dinas", "0", "0")
        val next = shadowOf(startSplash()).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component?.className)
    }

    @Test
    fun availableUpdateStartsImmediateFlowInstead() {
        val manager = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        // This marks an update as available so that the splash starts the update flow.
        manager.setUpdateAvailable(39)
        ShadowAppUpdateManagerFactory.manager = manager
        val activity = startSplash()
        assertTrue(manager.isImmediateFlowVisible)
        // A null next intent shows the splash did not also go on to login or the dashboard.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
