/*
 * Empty FileProvider subclass whose inherited getUriForFile turns local share files into content
 * URIs.
 */
package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

public class UniRedBookFileProvider extends FileProvider {

}
