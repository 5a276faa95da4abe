/*
 * Callback that receives a single string result through onResult.
 */
package com.mx.garralia.cloud;

public interface StringCallback {
   void onResult(String value);
}
