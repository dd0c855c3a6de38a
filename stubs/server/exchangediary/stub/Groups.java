/*
 * Part of the replacement server (see ReplacementServer): groups with their members, invitations
 * and participation requests, their bulletins, and the diary each group passes from member to
 * member.
 */
package exchangediary.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.ApiError;

class Groups {
    private final ReplacementServer server;
    final Map<Integer, Diary> diaries = new LinkedHashMap<>();

    Groups(ReplacementServer server) {
        this.server = server;
    }

    static class Diary {
        int diaryId, totalPage, cover, closed;
        String diaryName, holder;
        final List<String> members = new ArrayList<>();
        final List<Map<String, Object>> pages = new ArrayList<>();

        Map<String, Object> info() {
            return ReplacementServer.map("diaryId", diaryId, "diaryName", diaryName, "totalPage", totalPage,
                    "cover", cover, "closed", closed);
        }
    }

    /** Event 0 for every open diary the user holds, on every get_events. */
    List<Map<String, Object>> holderEvents(ReplacementServer.User user) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Diary d : diaries.values()) {
            if (d.closed == 0 && user.userId.equals(d.holder)) {
                events.add(ReplacementServer.map("eventId", -d.diaryId, "eventType", 0,
                        "eventBody", ReplacementServer.map("diaryId", d.diaryId)));
            }
        }
        return events;
    }

    Object api(ReplacementServer.Call c) {
        switch (c.api) {
        case "get_past_diary_list": {
            ReplacementServer.User u = c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Diary d : diaries.values()) {
                if (d.members.contains(u.userId)) {
                    Map<String, Object> m = d.info();
                    m.put("pages", d.pages);
                    out.add(m);
                }
            }
            return ReplacementServer.map("diaries", out);
        }
        default:
            throw new ReplacementServer.Failure(ApiError.UNKNOWN_ERROR);
        }
    }
}
