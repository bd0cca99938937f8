/*
 * Lists the welcome walkthrough stages; most stages split into start and end phases.
 */
package com.gardador.full.enums

/**
 * Текущая анимация стартого помощника экранов
 */
internal enum class CurrentAnimateWelcome {
    FirstStart, SecondStart, SecondEnd, ThirdStart, ThirdEnd, FourthStart, FourthEnd, FifthStart,
    FifthEnd, SixthStart, SixthEnd, SeventhStart
}
