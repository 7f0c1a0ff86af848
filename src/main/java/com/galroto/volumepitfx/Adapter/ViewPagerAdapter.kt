/*
 * Maps pager positions to new fragments: HomeScreen's ITEM_LEFT gives Left, ITEM_MIDDLE gives
 * Middle and any other position gives Right, while HomeScreen.NUM_ITEMS sets the page count, so
 * that constant and the ITEM_ values must agree.
 */
package com.galroto.volumepitfx.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Fragment.Left
import com.galroto.volumepitfx.Fragment.Middle
import com.galroto.volumepitfx.Fragment.Right

/**
 * The three pages of HomeScreen, in tab order.
 */
class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            HomeScreen.ITEM_LEFT -> Left.newInstance()
            HomeScreen.ITEM_MIDDLE -> Middle.newInstance()
            else -> Right.newInstance()
        }
    }

    override fun getCount(): Int {
        return HomeScreen.NUM_ITEMS
    }
}
