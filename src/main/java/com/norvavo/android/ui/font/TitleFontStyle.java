/*
 * Empty concrete subclass of FontStyle that adds nothing to its typeface handling.
 */
package com.norvavo.android.ui.font;

public class TitleFontStyle extends FontStyle
{
}
