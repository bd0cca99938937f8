/*
 * Opens the referral programme from the main screen's drawer and checks the share button. The
 * share button must start a chooser that wraps an ACTION_SEND intent, and that intent's text must
 * join the server's invite to the logged-in user's promo code. The test then loads the main
 * screen's settings store from three threads at once for twenty rounds: the promo code response,
 * the invite response and a support phone update. Each round must keep all three values. The
 * backend is started once for the class, before any test runs.
 */
package ru.gardador.design.activities

import android.content.Intent
import com.gardador.full.AppHarness
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ru.gardador.api.data.ToastHostFactory
import ru.gardador.api.data.api.BaseRespond
import ru.gardador.api.data.api.PromoCodeData
import ru.gardador.api.data.api.promo.Invite
import ru.gardador.api.data.api.promo.PromoShareText
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharePromoTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { AppHarness.startBackend() }
    }

    @Test
    fun theReferralProgrammeSharesTheServersInviteTextWithTheUsersCode() {
        // With the choreographer paused, frame callbacks run only as the main looper's clock is
        // advanced, not on their own.
        ShadowChoreographer.setPaused(true)
        val user = AppHarness.logIn("9160000021")
        val main = AppHarness.launch()
        AppHarness.clickDescribed(main, "menu_drawer")
        // The drawer's items exist only once it has opened, so waiting for the promo code item
        // makes sure the click below can find the referral item.
        AppHarness.until { "Ввести промокод" in AppHarness.texts(main) }
        AppHarness.click(main, "Реферальная программа")
        val share = AppHarness.follow(main)

        AppHarness.click(share, "Поделиться")
        // The share starts its activity asynchronously, so the test waits until one is queued
        // before taking it off the queue.
        AppHarness.until { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // getParcelableExtra(String) is deprecated from API 33, so the warning is suppressed; the
        // chooser carries the send intent as its EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("Дарю 300 баллов на поездки в такси! Введите мой промокод при входе: ${user.promoCode}", sent.getStringExtra(Intent.EXTRA_TEXT))

        // The main screen keeps the user's code and the invite text as they come, on threads of their own, while the
        // support phone is kept on another: each keeps the others' values.
        main as ActivityMain
        val toastHost = ToastHostFactory.newInstance(main)
        // Each round joins all three threads before reading, so the read sees every write of that
        // round. A lost update in any of them shows as a stale value, for example C3 beside M4.
        repeat(20) { i ->
            listOf(
                thread { handlePromoCodeResponse(main, toastHost, BaseRespond(200, PromoCodeData("C$i"), null)) },
                thread { handlePromoShareResponse(main, BaseRespond(200, PromoShareText(Invite("M$i")), null)) },
                thread { main.settingUtils.applySettings { supportPhone = "P$i" } },
            ).forEach { it.join() }
            val kept = main.settingUtils.readSetting()
            // Only the invite's first word is compared, so any text the handler adds after a space
            // does not affect the check.
            assertEquals(listOf("C$i", "M$i", "P$i"), listOf(kept.promoCode, kept.inviteText.substringBefore(' '), kept.supportPhone))
        }
    }
}
