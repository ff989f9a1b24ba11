package com.motorola.aiservices.sdk.provider

import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AiServiceDataProviderTest {
    @Test
    fun listedModelsAreAvailableAndOthersUnavailable() {
        val app = Host.boot()
        Host.installAiServices()
        val provider = AiServiceDataProvider(app)
        assertEquals(AiStatus.Available, provider.getModelStatus(UseCase.APP_USAGE).status)
        assertEquals("1.1.79.2", provider.getModelVersion(UseCase.APP_USAGE).version)
        assertEquals(AiStatus.Unavailable, provider.getModelStatus(UseCase.HAR).status)
        assertEquals("unknown", provider.getModelVersion(UseCase.HAR).version)
    }

    @Test
    fun withoutTheServiceModelsAreServiceUnavailable() {
        val provider = AiServiceDataProvider(Host.boot())
        assertEquals(AiStatus.ServiceUnavailable, provider.getModelStatus(UseCase.APP_USAGE).status)
        assertEquals("unknown", provider.getModelVersion(UseCase.APP_USAGE).version)
    }
}
