/*
 * Reuses WBShareResponse unchanged under this package's class name.
 */
package com.netease.l10.wbapi;

import com.netease.ntsharesdk.platform.WBShareResponse;

public class WBShareActivity extends WBShareResponse{
}
