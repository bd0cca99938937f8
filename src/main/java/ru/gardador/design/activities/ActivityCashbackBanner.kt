/*
 * Full-screen Compose activity that shows CashbackScreen and handles its single boolean callback.
 * True opens ActivityMain and finishes this banner. False opens ActivitySharePromo on top and
 * keeps the banner in the back stack.
 */
package ru.gardador.design.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.screens.CashbackScreen

class ActivityCashbackBanner : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets the content draw behind the status and navigation bars, which the transparent bar
        // colours below depend on.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        setContent {
            val systemUiController = rememberSystemUiController()
            // The bar colours are set when the effect enters composition and again if the
            // controller changes. Nothing is restored on dispose.
            DisposableEffect(systemUiController) {
                systemUiController.setStatusBarColor(Color.Transparent, false)
                // Passing false for darkIcons asks for light bar icons.
                systemUiController.setNavigationBarColor(Color.Transparent, false)
                onDispose { }
            }

            CashbackScreen { isForward ->
                if (isForward) {
                    startActivity(
                        Intent(this, ActivityMain::class.java)
                    )
                    // Finishing removes the banner, so pressing back from ActivityMain does not
                    // return to it.
                    finish()
                } else {
                    startActivity(
                        Intent(this, ActivitySharePromo::class.java)
                    )
                }
            }
        }
    }

}
