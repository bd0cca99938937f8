/*
 * Drives the profile screens against the backend that AppHarness starts once for the class. It
 * changes the name, then the e-mail, then the phone, and checks each on the profile and then in
 * the drawer menu. Last, it deletes the account. Every step waits for the text it needs before it
 * taps, because the screens update as server replies come in. The phone change reads its SMS code
 * from AppHarness.server.
 */
package ru.gardador.design.screens.menu

import androidx.activity.ComponentActivity
import com.gardador.full.AppHarness
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.design.activities.ActivityLogin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen: the profile's rows all show
class ProfileTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun changeTheNameEmailAndPhoneSeeThemInTheMenuThenDeleteTheAccount() {
        // Pauses Robolectric's choreographer, so frames are produced only as the harness moves the
        // clock on.
        ShadowChoreographer.setPaused(true)
        // Logs in with its own number rather than logIn's default, which the other tests use.
        AppHarness.logIn("9160000017")
        val main = AppHarness.launch() as ComponentActivity
        // Waits until the label is shown before clicking it, because a click on a label that is
        // not yet drawn is not retried.
        fun tap(text: String) { AppHarness.until { text in AppHarness.texts(main) }; AppHarness.click(main, text) }

        AppHarness.clickDescribed(main, "menu_drawer")
        tap("Настройки")
        tap("Профиль")
        tap("Имя пользователя")
        // The edit dialog's title must be shown before typing, so the text goes into its field.
        AppHarness.until { "Изменить имя" in AppHarness.texts(main) }
        AppHarness.type(main, "Анна")
        tap("Подтвердить")
        // Waits both for the new name and for the dialog to close, so the next tap does not land
        // on the dialog.
        AppHarness.until { "Анна" in AppHarness.texts(main) && "Изменить имя" !in AppHarness.texts(main) }
        tap("E-mail")
        AppHarness.until { "Изменить e-mail" in AppHarness.texts(main) }
        AppHarness.type(main, "anna@example.com")
        tap("Подтвердить")
        // The activation mail is asked for, and the profile shows the new e-mail.
        AppHarness.until { AppHarness.server.mails().any { "anna@example.com" in it } && "Письмо отправлено" in AppHarness.texts(main) }
        AppHarness.until { "Изменить e-mail" !in AppHarness.texts(main) }
        // Lets pending frames run before the one-shot assert; the assert prints the shown texts if
        // it fails.
        AppHarness.settle(main)
        assertTrue(AppHarness.texts(main).toString(), "anna@example.com" in AppHarness.texts(main))
        // The phone changed with the server's code shows in the profile at once.
        tap("Телефон")
        AppHarness.until { "Изменить номер телефона" in AppHarness.texts(main) }
        AppHarness.type(main, "9031112233")
        tap("Подтвердить")
        // The code is read from the server on the next line, so the wait needs both the code
        // screen and a code issued for this number.
        AppHarness.until { "Код из SMS" in AppHarness.texts(main) && AppHarness.server.lastCode("9031112233") != null }
        // Index 1 types into the second text field.
        AppHarness.type(main, AppHarness.server.lastCode("9031112233")!!, 1)
        tap("Подтвердить")
        AppHarness.until { "+7 (903) 111 22 33" in AppHarness.texts(main) }
        // Two backs lead out of the profile and the settings, back to the main screen, where the
        // drawer opens again.
        main.onBackPressedDispatcher.onBackPressed()
        AppHarness.settle(main)
        main.onBackPressedDispatcher.onBackPressed()
        AppHarness.settle(main)
        AppHarness.clickDescribed(main, "menu_drawer")
        // The name and the phone the profile saved.
        AppHarness.until { AppHarness.texts(main).containsAll(listOf("Анна", "+7 903 111 22 33")) }

        // Deleting the account: the confirm dialog, the request, then the exit to the login.
        tap("Настройки")
        tap("Профиль")
        tap("Удалить")
        // Lets the confirmation dialog draw before its "Да" is clicked.
        AppHarness.settle(main)
        AppHarness.click(main, "Да")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each nextStartedActivity call takes the next recorded intent off the queue, so the loop
        // passes over earlier starts until the login activity is started.
        AppHarness.until { app.nextStartedActivity?.component?.className == ActivityLogin::class.java.name }
    }
}
