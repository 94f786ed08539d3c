/*
 * Gives ViewPager.OnPageChangeListener a local type name and adds no methods.
 */
package net.selvebex.selvebex.ui;

import android.support.v4.view.ViewPager;

@SuppressWarnings("javadoc")
public interface PageChangeListener
  extends ViewPager.OnPageChangeListener{
}
