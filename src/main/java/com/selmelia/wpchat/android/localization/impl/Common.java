/*
 * Keeps every BasicResourse default; LocalizationHelper also uses it as the fallback edition.
 */
package com.selmelia.wpchat.android.localization.impl;

import com.selmelia.wpchat.android.localization.BasicResourse;

public class Common extends BasicResourse {

}
