// Stand-in for the game SDK framework's order (only its type is used here: no plug-in sells).
package com.netease.ntunisdk.base;

public class OrderInfo {
}
