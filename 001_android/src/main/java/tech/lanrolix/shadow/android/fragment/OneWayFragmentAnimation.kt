/*
 * Pairs the enter and exit animation resources for a one-way fragment change.
 */
package tech.lanrolix.shadow.android.fragment

import android.support.annotation.AnimRes

data class OneWayFragmentAnimation (
    @AnimRes val enter: Int,
    @AnimRes val exit : Int
)
