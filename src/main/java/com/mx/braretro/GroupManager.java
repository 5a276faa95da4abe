/*
 * Keeps an ordered list of page groups and the index of the active one. notifyClientChanged passes
 * a newly shown page first to the view setter and then to the listener. Pages are placed either by
 * inserting groups or by adding them to the active group. Removing a group shifts the active index
 * so it still points at a remaining group. The list and index are saved to a Bundle and rebuilt
 * from one; a failed restore clears the groups and deletes saved thumbnails in the background.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import com.mx.garralia.util.DebugLog;

public class GroupManager<T extends ClientPage> {
    public GroupManager(MxActivity<T> activity, ClientViewSetter setter,
            ClientViewListener<T> listener) {
        this.viewSetter = setter;
        this.listener = listener;
        this.activity = activity;
        // Thumbnails are kept in a private app directory named "thumbnails"; when restoreState
        // fails, it deletes the files in that directory.
        thumbnailDir = activity.getDir("thumbnails", Context.MODE_PRIVATE);
        if (maxGroupCount < groups.size()) {
            maxGroupCount = groups.size();
        }
    }

    public final File getThumbnailDir() {
        return thumbnailDir;
    }

    /**
     * Loads the class by name through the activity's class loader and calls its public constructor
     * that takes an MxActivity. Any failure is printed and yields null, so callers must check the
     * result. Failures include a missing class, no such constructor, or a constructor that throws.
     */
    @SuppressWarnings("unchecked")
    public T newClientInstance(String clientIdentifier) {
        T clientPage = null;
        try {
            clientPage = (T) activity.getClassLoader()
                    .loadClass(clientIdentifier)
                    .getConstructor(MxActivity.class).newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientPage;
    }

    public final PageGroup addGroup(ClientPage clientPage) {
        // Appends the group at the end and makes it active.
        return insertGroup(clientPage, true, groups.size());
    }

    public final PageGroup insertGroup(ClientPage clientPage, boolean isVisible,
            int index) {
        PageGroup group = new PageGroup(this);
        // index must lie between 0 and the current size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        groups.add(index, group);
        if (isVisible) {
            // The index is set before setActiveClient runs, so getActiveGroup returns this new,
            // still empty group. The page therefore goes into the new group and not into the
            // previously active one.
            this.activeGroupIndex = index;
            setActiveClient((T) clientPage, false);
        } else {
            group.addView(clientPage, false);
        }

        // maxGroupCount is a static high-water mark of the group count shared by all managers;
        // nothing in this class lowers it.
        if (maxGroupCount < groups.size()) {
            maxGroupCount = groups.size();
        }

        return group;
    }

    /**
     * The active index is adjusted before removal so that it still names a group afterwards. The
     * removed group is then cleared, and whatever group the index now points at is activated. With
     * no groups, the call does nothing; an out-of-range index throws.
     */
    public final void removeGroup(int index) {
        if (groups.size() > 0) {
            if (index < 0 || index >= groups.size()) {
                throw new IllegalStateException("invalid groud index[" + index
                        + "]");
            }

            // Example with groups A,B,C,D and C active (index 2). Removing 0 gives 1, which is
            // still C. Removing 2 gives 2, so D slides in. Removing 3 leaves 2 (C). Removing 1
            // gives 1 (C). Removing the only remaining group gives -1.
            if (groups.size() == 1) {
                this.activeGroupIndex = -1;
            } else if (index == 0) {
                // When the first group was itself active, max keeps the index at 0, so the group
                // that was second becomes active.
                this.activeGroupIndex = Math.max(0, this.activeGroupIndex - 1);
            } else if (index == this.activeGroupIndex) {
                if (index == groups.size() - 1) {
                    this.activeGroupIndex = index - 1;
                } else {
                    this.activeGroupIndex = index;
                }
            } else if (index < this.activeGroupIndex) {
                this.activeGroupIndex = this.activeGroupIndex - 1;
            }

            PageGroup group = (PageGroup) groups.remove(index);
            group.clear();

            // With no groups left, the index is -1 and nothing is activated.
            if (activeGroupIndex >= 0 && activeGroupIndex < groups.size()) {
                activateGroup(activeGroupIndex);
            }
        }
    }

    public final PageGroup getActiveGroup() {
        // Returns null both before any group exists and after the last group has been removed.
        if (activeGroupIndex == -1 || groups.size() == 0) {
            return null;
        }

        return (PageGroup) groups.get(this.activeGroupIndex);
    }

    /**
     * Unlike getActiveGroup, this throws when groups exist but the index is out of range. It
     * returns null only when the list is empty.
     */
    public final T getActiveClient() {
        if (groups.size() > 0) {
            if (activeGroupIndex < 0 || activeGroupIndex >= groups.size()) {
                throw new IllegalStateException("invalid activite groud id ["
                        + activeGroupIndex + "]");
            }

            return (T) ((PageGroup) groups.get(activeGroupIndex)).getCurrentPage();
        }

        return null;
    }

    /**
     * The view setter is updated before the listener is told.
     */
    final void notifyClientChanged(T client) {
        viewSetter.setClientView(client);
        listener.onClientViewChange(client);
    }

    /**
     * Throws for an index outside the list. If the chosen group has no current page, the active
     * index and the shown view are left unchanged without error.
     */
    public final void activateGroup(int newActiveId) {
        if (newActiveId < 0 || newActiveId > groups.size() - 1) {
            throw new IllegalStateException("specify groud id not exist ["
                    + newActiveId + "]");
        }
        PageGroup activeGroup = (PageGroup) groups.get(newActiveId);
        int groupIndex = groups.indexOf(activeGroup);

        T mActiveClient = (T) activeGroup.getCurrentPage();
        if (mActiveClient != null) {
            activeGroupIndex = groupIndex;
            notifyClientChanged(mActiveClient);
        }
    }

    public final void showClient(T p) {
        setActiveClient(p, false);
    }

    /**
     * With an active group, the page is added to it; when isClearOld is true, the group is cleared
     * first.
     */
    public final void setActiveClient(T p, boolean isClearOld) {
        PageGroup activeGroup = getActiveGroup();
        if (activeGroup != null) {
            if (isClearOld) {
                activeGroup.clear();
            }
            activeGroup.addView(p, true);
        } else {
            // With no active group a new one is appended, and the index is set to the appended
            // position.
            addGroup(p);
            this.activeGroupIndex = groups.size() - 1;
        }

    }

    public final boolean isActiveClient(T p) {
        PageGroup activeGroup = getActiveGroup();
        return (activeGroup != null && activeGroup.getCurrentPage() == p);
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final PageGroup getGroup(int index) {
        if (index >= 0 && index < groups.size()) {
            return (PageGroup) groups.get(index);
        }

        return null;
    }

    public final int getActiveGroupIndex() {
        return this.activeGroupIndex;
    }

    /**
     * Scans groups in order and returns the first one whose pages list contains the page, matched
     * by equals through indexOf, or -1 if none does. getGroupOf turns -1 into null through
     * getGroup.
     */
    public final int findGroupIndex(T page) {
        for (int index = 0; index < groups.size(); index++) {
            PageGroup group = (PageGroup) groups.get(index);
            boolean isFound = group.pages.indexOf(page) >= 0;
            if (isFound) {
                return index;
            }
        }

        return -1;
    }

    public final PageGroup getGroupOf(ClientPage page) {
        return getGroup(findGroupIndex((T) page));
    }

    /**
     * Throws for an out-of-range index, whereas getGroup returns null in that case.
     */
    public final T getClientAt(int index) {
        if (index < 0 || index >= groups.size()) {
            throw new IllegalStateException("invalid groud index[" + index
                    + "]");
        }

        return (T) getGroup(index).getCurrentPage();
    }

    public final boolean isClientAt(int index, T client) {
        return getClientAt(index) == client;
    }

    /**
     * Rebuilds groups from the keys that saveState writes: "groups" for the count, "groupid"+i for
     * each group, and "current_group" for the active index. Each PageGroup reads its own entries
     * from the same bundle. The result is false for a null bundle, any exception, or an active
     * index outside the rebuilt list. Only on success is the saved active group activated.
     */
    public final boolean restoreState(Bundle bundle) {
        boolean suc = true;
        if (bundle == null) {
            suc = false;
        } else {
            try {
                int groupCount = bundle.getInt("groups", 0);
                for (int index = 0; index < groupCount; index++) {
                    PageGroup group = new PageGroup(this);
                    group.groupId = bundle.getString("groupid" + index);
                    if (!group.restoreState(bundle)) {
                        // A group that fails to restore discards every group rebuilt so far and
                        // makes the method return false at once.
                        groups.clear();
                        activeGroupIndex = -1;
                        return false;
                    }

                    groups.add(group);
                }

                // Defaults to 0 when the key is missing. For example, groups=3 with
                // current_group=5 is read here but then fails the range check below.
                activeGroupIndex = bundle.getInt("current_group", 0);
            } catch (Exception e) {
                e.printStackTrace();
                groups.clear();
                activeGroupIndex = -1;
                suc = false;
            }
        }

        String message = "restore mActiveGroupIndex :" + activeGroupIndex;
        DebugLog.debug();
        if (activeGroupIndex < 0 || activeGroupIndex >= groups.size()) {
            suc = false;
        }

        // listFiles may return null, which FileDeleteTask accepts; the deletion runs off the
        // calling thread.
        if (!suc) {
            File[] files = thumbnailDir.listFiles();
            new FileDeleteTask().execute(files);
        } else {
            activateGroup(activeGroupIndex);
        }

        return suc;
    }

    /**
     * An active index outside the list is saved as 0; for example, -1 with no groups becomes 0.
     * restoreState rejects that value, because 0 is not below a group count of 0.
     */
    public final void saveState(Bundle bundle) {
        int groupSize = groups.size();
        bundle.putInt("groups", groupSize);
        int cIndex = activeGroupIndex;
        if (cIndex < 0 || cIndex >= groupSize) {
            cIndex = 0;
        }

        bundle.putInt("current_group", cIndex);

        for (int index = 0; index < groupSize; index++) {
            PageGroup group = getGroup(index);
            String groupId = group.groupId;
            // Each group id is keyed by its position, so restore rebuilds groups in the saved
            // order. Each group then writes its own entries into the same bundle.
            bundle.putString("groupid" + index, groupId);

            group.saveState(bundle);
        }

    }

    /**
     * Clears every group, but keeps the groups in the list and leaves the active index unchanged.
     */
    public final void releaseGroups() {
        for (int index = 0; index < groups.size(); index++) {
            PageGroup group = (PageGroup) groups.get(index);
            group.clear();
        }
    }

    ClientViewListener<T> listener = null;
    /**
     * Raw list whose elements are PageGroup instances; every read casts back to PageGroup.
     */
    private ArrayList groups = new ArrayList(3);
    /**
     * -1 means no group is active.
     */
    private int activeGroupIndex = -1;
    ClientViewSetter viewSetter = null;
    private MxActivity<T> activity = null;
    private final File thumbnailDir;

    public static int maxGroupCount = 0;
}
