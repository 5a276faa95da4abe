/*
 * String stack that holds at most ten entries by dropping the oldest entries on push, and whose
 * pop returns null on an empty stack instead of throwing.
 */
package com.mx.garralia;

import java.util.EmptyStackException;
import java.util.Stack;

final class BoundedHistoryStack extends Stack<String>
{
  BoundedHistoryStack(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final synchronized String push(String item)
  {
    // Index 0 is the bottom, the oldest entry. With ten items, one is removed before the push, so
    // the size stays ten.
    while (size() >= 10) {
      remove(0);
    }
    return super.push(item);
  }

  @Override
  public final synchronized String pop() {
    String str = null;
    try {
      // An empty stack makes super.pop throw, which is caught so that null comes back.
      str = super.pop();
    } catch (EmptyStackException e) {
    }
    return str;
  }

  final MxBrowserActivity activity;
}
