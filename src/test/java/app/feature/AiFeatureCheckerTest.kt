/*
 * Checks that the feature queries follow the abilities given to Host.boot and the
 * adaptive-performance secure setting. The first test boots twice and expects every answer to flip
 * with the second set of abilities.
 */
package app.feature

import android.provider.Settings
import host.Host
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AiFeatureCheckerTest {
    @Test
    fun abilitiesComeFromThePlatform() {
        Host.boot("tgpa", "ext_ram")
        assertTrue(AiFeatureChecker.isTgpaEnabled())
        assertTrue(AiFeatureChecker.isSupportedByPlatform())
        assertFalse(AiFeatureChecker.isFocalModeEnabled())

        // A second boot with only focal_mode must turn both earlier answers false, so no result
        // may carry over from the first boot.
        Host.boot("focal_mode")
        assertFalse(AiFeatureChecker.isTgpaEnabled())
        assertFalse(AiFeatureChecker.isSupportedByPlatform())
        assertTrue(AiFeatureChecker.isFocalModeEnabled())
    }

    @Test
    fun adaptivePerformanceReadsTheSecureSetting() {
        val app = Host.boot()
        // Unset falls back to the resource default, which is on.
        assertTrue(AiFeatureChecker.isAdaptivePerformanceEnabled())
        // disableAdaptivePerformance must store an explicit off, overriding the default that is
        // on.
        AiFeatureChecker.disableAdaptivePerformance()
        assertFalse(AiFeatureChecker.isAdaptivePerformanceEnabled())
        // Writing 1 straight to is_adaptive_performance_enable turns the check back on, which pins
        // the key it reads.
        Settings.Secure.putInt(app.contentResolver, "is_adaptive_performance_enable", 1)
        assertTrue(AiFeatureChecker.isAdaptivePerformanceEnabled())
    }
}
