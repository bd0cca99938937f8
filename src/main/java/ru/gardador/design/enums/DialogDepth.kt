/*
 * Six constants, each holding an Int value equal to its own ordinal, from zero to five.
 */
package ru.gardador.design.enums

enum class DialogDepth(val value: Int) {
    Level0(0),
    Level1(1),
    Level2(2),
    Level3(3),
    Level4(4),
    Level5(5),
}
