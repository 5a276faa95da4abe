/*
 * Tab positions declared in the order first, left, current, right, last, so ordinal() runs 0 to 4.
 */
package com.mx.garralia;

enum TabPosition
{
  FIRST, LEFT, CURRENT, RIGHT, LAST;
}
