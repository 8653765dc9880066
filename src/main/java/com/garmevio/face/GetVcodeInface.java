/*
 * Callback contract: implementers receive a string id through getVcode.
 */
package com.garmevio.face;

/**
 * 回调函数
 *
 */
public interface GetVcodeInface {
    public void getVcode(String id);
}
