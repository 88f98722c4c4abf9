/*
 * Builds name-keyed lookup maps for each kind of Compose resource and exposes them as extension
 * properties on Res. Each map is built at most once, on first access, through a lazy delegate that
 * all callers share. The drawable and font maps are filled by collector functions that read every
 * declared resource property. The string, string-array and plural maps stay empty.
 */
package com.cynorio.client.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesDelegate = lazy {
  buildMap {
    _collectCommonMainDrawable0Resources(this)
  }
}

public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate = lazy {
  // The type arguments are written out because an empty builder block gives the compiler nothing
  // to infer them from.
  buildMap<String, StringResource> {
  }
}

public val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate = lazy {
  buildMap<String, StringArrayResource> {
  }
}

public val Res.allStringArrayResources: Map<String,
    StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate = lazy {
  buildMap<String, PluralStringResource> {
  }
}

public val Res.allPluralStringResources: Map<String,
    PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate = lazy {
  buildMap {
    _collectCommonMainFont0Resources(this)
  }
}

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
