/*
 * Icons of the design system, as class-path image resources for painterResource.
 */
package com.vellazo.core.designsystem.icon

object LucraIcons {
    const val closeIcon = "icons/close.png"
}
