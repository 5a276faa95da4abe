/*
 * Two vote styles: STYLE_RATING and STYLE_GPLUS.
 */
package com.mx.garralia;

enum VoteStyle {
    STYLE_RATING, STYLE_GPLUS
}
