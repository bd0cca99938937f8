/*
 * A bare activity whose whole content is the FloatingButton composable.
 */
package ru.gardador.design.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import ru.gardador.design.base.BaseActivity

class ToastTest : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FloatingButton()
        }
    }
}
