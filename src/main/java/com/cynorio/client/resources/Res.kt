/*
 * Root object that the generated extension properties attach to. Its nested objects only act as
 * receivers that group resources by kind. Its two helpers resolve paths relative to the package's
 * resource folder.
 */
package com.cynorio.client.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * The path is relative, for example font/manrope_bold.ttf, and readBytes suspends while the
   * resource bytes are read.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.cynorio.client.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/com.cynorio.client.resources/" + path)
}
