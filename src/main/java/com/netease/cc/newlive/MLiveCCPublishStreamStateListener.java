/*
 * Empty interface: it declares no methods for implementers to provide.
 */
package com.netease.cc.newlive;

public interface MLiveCCPublishStreamStateListener {
}
