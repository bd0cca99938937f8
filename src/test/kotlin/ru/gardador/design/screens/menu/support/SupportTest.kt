/*
 * Walks the support menu for an account that has an e-mail set through ApiUtils before launch. The
 * call row must start a tel: intent, and a FAQ answer must open. A message is then sent with a
 * photo picked through a simulated activity result. The server's single support message must carry
 * both the typed text and the photo's bytes.
 */
package ru.gardador.design.screens.menu.support

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import ru.gardador.design.base.BaseActivity
import com.gardador.full.AppHarness
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.utils.modules.ApiUtils
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun readAnAnswerCallSupportAndSendAMessageWithAPhoto() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // The image permission is granted through the shadow application before the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        AppHarness.logIn("9160000019")
        // first() blocks until the e-mail change's result arrives, so the account has it before
        // launch.
        runBlocking { ApiUtils(app).changeUserEmail("anna@example.com").first() }
        val main = AppHarness.launch() as BaseActivity
        // Waits until every given text is shown at once.
        fun shown(vararg texts: String) = AppHarness.until { AppHarness.texts(main).containsAll(texts.toList()) }
        fun tap(text: String) { shown(text); AppHarness.click(main, text) }

        AppHarness.clickDescribed(main, "menu_drawer")
        tap("Поддержка")
        shown("Вопросы и ответы", "Написать в поддержку", "Позвонить в поддержку")
        AppHarness.click(main, "Позвонить в поддержку")
        // The started intent's data must be this tel: URI.
        assertEquals(Uri.parse("tel:78000000000"), shadowOf(app).nextStartedActivity.data)
        tap("Вопросы и ответы")
        tap("Как отменить заказ?")
        shown("Пока водитель едет или ждёт вас, откройте заказ и нажмите «Отменить».")
        // The first back leaves the answer and the second leaves the FAQ list, back to the support
        // menu.
        main.onBackPressedDispatcher.onBackPressed()
        main.onBackPressedDispatcher.onBackPressed()

        tap("Написать в поддержку")
        val photo = Uri.parse("content://media/picker/0/photo.jpg")
        // Reading the picked URI through the content resolver yields these four bytes, which the
        // last assert checks on the server.
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
        shown("Отправить")
        AppHarness.click(main, "Загрузка…")
        // The picker the attach control started for a result is answered with RESULT_OK and the
        // registered photo URI.
        val pick = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Typing waits until the app marks the upload as done.
        AppHarness.until { main.stateUploadSupportFile.value == true }
        AppHarness.type(main, "Не могу найти чек")
        AppHarness.click(main, "Отправить")

        shown("Сообщение в тех поддержку отправлено")
        // single() also fails if more than one message was sent.
        val message = AppHarness.server.supportMessages().single()
        assertEquals("Не могу найти чек", message.message)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), message.file)
    }
}
