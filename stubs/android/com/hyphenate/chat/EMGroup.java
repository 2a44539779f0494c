// Stand-in for the Hyphenate IM SDK (io.hyphenate:hyphenate-chat, which needs native libraries): a group (reading circle) kept in the process.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    String groupName;
    String owner;
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized int getMemberCount() {
        return members.size();
    }

    synchronized void addMember(String user) {
        if (user != null && !members.contains(user)) {
            members.add(user);
        }
    }

    @Override
    public String toString() {
        return groupName;
    }
}
