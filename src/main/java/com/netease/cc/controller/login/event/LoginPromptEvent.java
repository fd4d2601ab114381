/*
 * A field-less serializable marker whose only content is its type.
 */
package com.netease.cc.controller.login.event;

import java.io.Serializable;

public class LoginPromptEvent implements Serializable {
}
