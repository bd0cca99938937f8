/*
 * Sends a support message about an order through WorkUtils, with AppHarness's backend and a
 * logged-in user, then reads back what the stub server received. The photo comes from the file
 * StorageUtils names, so it is written before the enqueue and the worker finds it when it runs.
 */
package ru.gardador.api.workers

import androidx.work.testing.WorkManagerTestInitHelper
import com.gardador.full.AppHarness
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.gardador.api.prefs.ApiVariables
import ru.gardador.api.utils.modules.StorageUtils
import ru.gardador.api.utils.modules.WorkUtils

@RunWith(RobolectricTestRunner::class)
class SupportMessageTest {
    companion object {
        /**
         * Starts the backend before Robolectric creates the application, which reads the settings
         * this sets.
         */
        @JvmStatic @BeforeClass fun backend() { AppHarness.startBackend() }
    }

    /** A message about an order's problem, with its photo, reaches the server with the problem and the order. */
    @Test
    fun aMessageAboutAnOrderCarriesItsProblemOrderAndPhoto() {
        val context = RuntimeEnvironment.getApplication()
        AppHarness.logIn()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        StorageUtils(context).supportFile.writeBytes(byteArrayOf(1, 2, 3))

        // The two numbers are the problem and the order; the server reports them as the strings 2
        // and 7.
        WorkUtils(context).sendMessageToSupport("Водитель не приехал", ApiVariables.userInfo.email, null, 2, 7) {}

        // The message arrives only after the queued work runs, so the main thread is stepped until
        // the server holds one, for 60 s at most.
        AppHarness.until { AppHarness.server.supportMessages().isNotEmpty() }
        val message = AppHarness.server.supportMessages().single()
        // A file size of 3 matches the three bytes written to the support file above.
        assertEquals(listOf("Водитель не приехал", "2", "7", 3), listOf(message.message, message.problemId, message.orderId, message.file.size))
    }
}
