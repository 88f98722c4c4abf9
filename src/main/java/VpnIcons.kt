/*
 * Gives each icon used on the screens a composable that takes a colour and a size. Every icon
 * routes through SolidIcon, so a change there changes them all. Several icons share a shape: the
 * update, sites and smart-mode icons are all circles, and the network, log-out and by-list icons
 * are all squares. Only the colour or the place an icon is shown tells those apart.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

// Placeholder art: each icon is one plain solid shape of the given colour and size.

@Composable
private fun SolidIcon(c: Color, sz: Dp, shape: Shape) {
    // Passing the shape to background both fills the box and clips the fill to that outline, so sz
    // sets the footprint and the shape sets the silhouette.
    Box(Modifier.size(sz).background(c, shape))
}

/**
 * The corner arguments are percentages of the shorter side. On a square, CutCornerShape(50) makes
 * a diamond and RoundedCornerShape(50) makes a circle, while 15, 25 or 30 only trim the corners.
 */
@Composable fun SettingsIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CutCornerShape(30))
@Composable fun UpdateIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CircleShape)
@Composable fun UpToDateIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RoundedCornerShape(50))
@Composable fun NetworkIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RectangleShape)
@Composable fun AutostartIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RoundedCornerShape(25))
@Composable fun TariffIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CutCornerShape(50))
@Composable fun SitesIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CircleShape)
@Composable fun DevicesIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RoundedCornerShape(15))
@Composable fun CodeKeyIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CutCornerShape(15))
@Composable fun LogOutIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RectangleShape)
@Composable fun SmartModeIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CircleShape)
@Composable fun ByListModeIcon(c: Color, sz: Dp) = SolidIcon(c, sz, RectangleShape)
@Composable fun FullModeIcon(c: Color, sz: Dp) = SolidIcon(c, sz, CutCornerShape(50))
