/*
 * A plain holder with public, mutable fields and no logic; its owner sets and reads them directly,
 * and nothing here synchronizes that access.
 */
package com.mx.garralia.navigation.reader;

/**
 * Load state of one channel on the reader page (MxReaderQuickdialClientView.sectionStates): whether
 * its news are loading, and the channel's name and head news title as last read, so an empty one
 * shows that the tile still needs reading.
 */
final class SectionState {
    public boolean loading;
    /** The channel's name. */
    public String title;
    /** The title of the channel's head news. */
    public String content;
}
