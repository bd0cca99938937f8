/*
 * Fills the map screen's drawer by handing the activity and drawer state to AppMenuContent.
 */
package ru.gardador.design.activities

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable

@Composable
internal fun DrawerMenuContent(main: ActivityMain, drawerState: DrawerState) {
    AppMenuContent(main, drawerState)
}
