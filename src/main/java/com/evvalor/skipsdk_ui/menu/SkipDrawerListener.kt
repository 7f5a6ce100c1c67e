/*
 * A single callback, so a menu screen can ask its host to shut it.
 */
package com.evvalor.skipsdk_ui.menu

/**
 * Closes the menu drawer that hosts MenuFragmentSkip.
 */
interface SkipDrawerListener {
    fun closeDrawer()
}
