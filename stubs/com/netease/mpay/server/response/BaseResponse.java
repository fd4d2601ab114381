// Stand-in for the MPay SDK's base of its server responses.
package com.netease.mpay.server.response;

public class BaseResponse {
}
