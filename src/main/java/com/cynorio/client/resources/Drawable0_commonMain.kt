/*
 * Declares four PNG drawables as lazily built extension properties on Res.drawable. It also
 * provides the collector that gathers them into the map behind allDrawableResources. Each resource
 * pairs an id of the form drawable:name with one file under the package's resource folder.
 */
package com.cynorio.client.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This is the path prefix for every item below, so logo_badge resolves to
 * composeResources/com.cynorio.client.resources/drawable/logo_badge.png; it must match the prefix
 * that Res.readBytes and Res.getUri use.
 */
private const val MD: String = "composeResources/com.cynorio.client.resources/"

@ResourceContentHash(hash = -498113062)
public val Res.drawable.logo_badge_noring: DrawableResource by lazy {
      // An empty qualifier set makes this single item apply in every configuration, because there
      // are no variants to choose between.
      DrawableResource(
  id = "drawable:logo_badge_noring",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/logo_badge_noring.png", -1, -1),
    )
)
}

@ResourceContentHash(hash = 1701981529)
public val Res.drawable.wordmark_ember: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:wordmark_ember",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/wordmark_ember.png", -1, -1),
    )
)
}

@ResourceContentHash(hash = 590252496)
public val Res.drawable.logo_badge: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:logo_badge",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/logo_badge.png", -1, -1),
    )
)
}

@ResourceContentHash(hash = 1950551013)
public val Res.drawable.wordmark_amber: DrawableResource by lazy {
      DrawableResource(
  id = "drawable:wordmark_amber",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/wordmark_amber.png", -1, -1),
    )
)
}

/**
 * The keys are the ids without their drawable: prefix. Reading each property here forces its lazy
 * construction, so one call builds all four resources.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // buildMap keeps insertion order, so this alphabetical order is the order in which
  // allDrawableResources iterates.
  map.put("logo_badge", Res.drawable.logo_badge)
  map.put("logo_badge_noring", Res.drawable.logo_badge_noring)
  map.put("wordmark_amber", Res.drawable.wordmark_amber)
  map.put("wordmark_ember", Res.drawable.wordmark_ember)
}
