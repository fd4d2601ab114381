// Stand-in for the Godlike share SDK's request.
package com.netease.godlikeshare;

public class BaseReq {
}
