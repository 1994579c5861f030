// Stand-in for the IM SDK's cloud server (not to be had): in-process groups with their members, messages and mute
// state, and the signed-in clients. A group is made when the first member joins it (the app's live room).
package stub.aliyun.im;

import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImGroupMuteStatus;
import com.aliyun.im.interaction.ImGroupStatistics;
import com.aliyun.im.interaction.ImMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class ImServer {
    static final Map<String, Group> GROUPS = new HashMap<>();
    static final Set<ImClient> ONLINE = new CopyOnWriteArraySet<>();
    private static long lastMessageId = 0;

    static final class Group {
        final String groupId;
        final Set<ImClient> members = new LinkedHashSet<>();
        final List<ImMessage> messages = new ArrayList<>();
        final ArrayList<String> muteUserList = new ArrayList<>();
        boolean muteAll = false;
        int pv = 0;

        Group(String groupId) {
            this.groupId = groupId;
        }

        ImGroupMuteStatus muteStatus() {
            return new ImGroupMuteStatus(groupId, muteAll, new ArrayList<>(muteUserList), new ArrayList<>());
        }

        boolean isMuted(String userId) {
            return muteAll || muteUserList.contains(userId);
        }

        ImGroupInfo info() {
            ImGroupInfo info = new ImGroupInfo();
            info.groupId = groupId;
            info.statistics = new ImGroupStatistics(pv, members.size(), null);
            info.muteStatus = muteStatus();
            return info;
        }
    }

    static synchronized String newMessageId() {
        return "msg-" + (++lastMessageId);
    }
}
