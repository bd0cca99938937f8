/*
 * Composable wrapper that renders AppMenu with the given activity and drawer state, adding no
 * logic of its own.
 */
package ru.gardador.design.activities

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import ru.gardador.design.base.BaseActivity
import ru.gardador.design.screens.core.AppMenu

@Composable
fun AppMenuContent(
    activity: BaseActivity,
    drawerState: DrawerState
) {
    AppMenu(activity, drawerState)
}
