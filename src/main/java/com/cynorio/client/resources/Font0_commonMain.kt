/*
 * Declares four weights of one TTF font family as lazily built extension properties on Res.font.
 * It also provides the collector that fills the map behind allFontResources. Each font has an id
 * of the form font:name and one unqualified file under the font folder.
 */
package com.cynorio.client.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix duplicates the one in the drawable file and in Res, so all three must change
 * together if the resource folder moves.
 */
private const val MD: String = "composeResources/com.cynorio.client.resources/"

@ResourceContentHash(hash = -1695876429)
public val Res.font.manrope_medium: FontResource by lazy {
      // With one item and no qualifiers, the same TTF file is used on every platform and
      // configuration.
      FontResource(
  id = "font:manrope_medium",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/manrope_medium.ttf", -1, -1),
    )
)
}

@ResourceContentHash(hash = 1468165185)
public val Res.font.manrope_bold: FontResource by lazy {
      FontResource(
  id = "font:manrope_bold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/manrope_bold.ttf", -1, -1),
    )
)
}

@ResourceContentHash(hash = -1285330410)
public val Res.font.manrope_regular: FontResource by lazy {
      FontResource(
  id = "font:manrope_regular",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/manrope_regular.ttf", -1, -1),
    )
)
}

@ResourceContentHash(hash = 549911415)
public val Res.font.manrope_semibold: FontResource by lazy {
      FontResource(
  id = "font:manrope_semibold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/manrope_semibold.ttf", -1, -1),
    )
)
}

/**
 * Each map key is the id minus its font: prefix. Accessing each property here creates it if it has
 * not been created yet.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Because buildMap preserves insertion order, allFontResources iterates bold, medium, regular,
  // semibold in that order.
  map.put("manrope_bold", Res.font.manrope_bold)
  map.put("manrope_medium", Res.font.manrope_medium)
  map.put("manrope_regular", Res.font.manrope_regular)
  map.put("manrope_semibold", Res.font.manrope_semibold)
}
