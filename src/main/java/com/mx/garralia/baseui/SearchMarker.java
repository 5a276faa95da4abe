package com.mx.garralia.baseui;

public interface SearchMarker {
}
