/*
 * A stateless, shared no-argument action whose invocation does nothing and returns Unit.
 */
package com.quadenix.teacher

internal object SettingsContinuousSliderGroupNoop : () -> Unit {
    override fun invoke() = Unit
}
