/*
 * Declares no methods, so any class can implement it at no cost.
 */
package com.netease.cc.newlive;

public interface MLiveCCAutoFocusCallback {
}
