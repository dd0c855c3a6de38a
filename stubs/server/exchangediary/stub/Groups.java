/*
 * Part of the replacement server (see ReplacementServer): groups with their members, invitations
 * and participation requests, their bulletins, and the diary each group passes from member to
 * member.
 */
package exchangediary.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.ApiError;

import exchangediary.stub.ReplacementServer.Failure;
import exchangediary.stub.ReplacementServer.User;

class Groups {
    static final int MEMBER_LIMIT = 10;
    private static final long BULLETIN_DAYS = 14;

    private final ReplacementServer server;
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    final Map<Integer, Diary> diaries = new LinkedHashMap<>();

    Groups(ReplacementServer server) {
        this.server = server;
    }

    static class Group {
        int groupId;
        String groupName, groupDetail, ownerId;
        Integer diaryId;
        final List<String> members = new ArrayList<>();
        final List<String> applicants = new ArrayList<>();
        Map<String, Object> bulletin;
    }

    static class Invite {
        String inviteId, userId;
        int groupId;
        Integer eventId;
    }

    static class Diary {
        int diaryId, groupId, totalPage, cover, closed;
        String diaryName, holder;
        final List<String> members = new ArrayList<>();
        final List<Map<String, Object>> pages = new ArrayList<>();

        Map<String, Object> info() {
            return ReplacementServer.map("diaryId", diaryId, "diaryName", diaryName, "totalPage", totalPage,
                    "cover", cover, "closed", closed);
        }
    }

    /** Event 0 for every open diary the user holds, on every get_events. */
    List<Map<String, Object>> holderEvents(User user) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (Diary d : diaries.values()) {
            if (d.closed == 0 && user.userId.equals(d.holder)) {
                events.add(ReplacementServer.map("eventId", -d.diaryId, "eventType", 0,
                        "eventBody", ReplacementServer.map("diaryId", d.diaryId)));
            }
        }
        return events;
    }

    private Group group(ReplacementServer.Call c) {
        Group g = groups.get(c.num("groupId"));
        if (g == null) {
            throw new Failure(ApiError.GROUP_DOSE_NOT_EXIST);
        }
        return g;
    }

    private static void requireOwner(Group g, User u) {
        if (!g.ownerId.equals(u.userId)) {
            throw new Failure(ApiError.UNKNOWN_ERROR);
        }
    }

    private Invite invite(ReplacementServer.Call c, User u) {
        Invite i = invites.get(c.str("inviteId"));
        if (i == null || (i.userId != null && !i.userId.equals(u.userId))) {
            throw new Failure(ApiError.DATA_DOES_NOT_EXIST);
        }
        return i;
    }

    private Map<String, Object> groupInfo(Group g) {
        Diary d = g.diaryId == null ? null : diaries.get(g.diaryId);
        return ReplacementServer.map("groupId", g.groupId, "ownerId", g.ownerId, "ownerName", name(g.ownerId),
                "groupName", g.groupName, "groupDetail", g.groupDetail, "memberCount", g.members.size(),
                "diaryId", d == null ? null : d.diaryId, "diaryName", d == null ? null : d.diaryName);
    }

    private String name(String userId) {
        User u = server.users.get(userId);
        return u == null ? null : u.userName;
    }

    private List<Map<String, Object>> people(List<String> userIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : userIds) {
            User u = server.users.get(id);
            out.add(ReplacementServer.map("userId", id, "userName", u.userName, "iconNumber", u.iconNumber));
        }
        return out;
    }

    private void removeEvent(User u, Integer eventId) {
        u.events.removeIf(e -> e.get("eventId").equals(eventId));
    }

    /** The owner's recruiting event (7): the owned groups that have applicants, [] once none. */
    private void recruitEvent(String ownerId) {
        User owner = server.users.get(ownerId);
        List<Integer> ids = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.ownerId.equals(ownerId) && !g.applicants.isEmpty()) {
                ids.add(g.groupId);
            }
        }
        owner.events.removeIf(e -> e.get("eventType").equals(7));
        server.addEvent(owner, 7, ReplacementServer.map("groupIds", ids));
    }

    private void join(Group g, String userId) {
        if (g.members.size() >= MEMBER_LIMIT) {
            throw new Failure(ApiError.MEMBER_OVER_LIMIT);
        }
        g.members.add(userId);
        if (g.diaryId != null) {
            diaries.get(g.diaryId).members.add(userId);
        }
    }

    /** A member leaves: a diary they hold moves on to the next member. */
    private void leave(Group g, String userId) {
        if (g.diaryId != null) {
            Diary d = diaries.get(g.diaryId);
            if (userId.equals(d.holder)) {
                passOn(d);
            }
            d.members.remove(userId);
        }
        g.members.remove(userId);
    }

    Object api(ReplacementServer.Call c) {
        User u = c.user();
        switch (c.api) {
        case "create_group": {
            Group g = new Group();
            g.groupId = server.nextId++;
            g.groupName = c.str("groupName");
            g.groupDetail = c.str("groupDetail");
            if (g.groupName == null || g.groupName.isEmpty()) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            g.ownerId = u.userId;
            g.members.add(u.userId);
            groups.put(g.groupId, g);
            return ReplacementServer.map("groupId", g.groupId, "groupName", g.groupName);
        }
        case "get_group_list": {
            int bits = c.num("bitStatus");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Group g : groups.values()) {
                boolean owner = g.ownerId.equals(u.userId);
                if ((bits & 1) != 0 && owner || (bits & 2) != 0 && g.members.contains(u.userId)) {
                    out.add(ReplacementServer.map("groupId", g.groupId, "groupName", g.groupName,
                            "ownerId", g.ownerId, "ownerName", name(g.ownerId)));
                }
            }
            if ((bits & 4) != 0) {
                for (Invite i : invites.values()) {
                    Group g = groups.get(i.groupId);
                    if (u.userId.equals(i.userId) && g != null) {
                        out.add(ReplacementServer.map("groupId", g.groupId, "groupName", g.groupName,
                                "ownerId", g.ownerId, "ownerName", name(g.ownerId), "inviteId", i.inviteId));
                    }
                }
            }
            return ReplacementServer.map("groups", out);
        }
        case "get_group_info":
            return groupInfo(group(c));
        case "get_invite_group_info": {
            Invite i = invite(c, u);
            Group g = groups.get(i.groupId);
            if (g == null) {
                throw new Failure(ApiError.GROUP_DOSE_NOT_EXIST);
            }
            Map<String, Object> m = groupInfo(g);
            m.put("inviteId", i.inviteId);
            return m;
        }
        case "update_group_info": {
            Group g = group(c);
            requireOwner(g, u);
            if (c.str("groupName") != null && !c.str("groupName").isEmpty()) {
                g.groupName = c.str("groupName");
            }
            if (c.str("groupDetail") != null) {
                g.groupDetail = c.str("groupDetail");
            }
            return ReplacementServer.map("groupName", g.groupName, "groupDetail", g.groupDetail);
        }
        case "delete_group": {
            Group g = group(c);
            requireOwner(g, u);
            if (g.diaryId != null) {
                finish(diaries.get(g.diaryId));
            }
            groups.remove(g.groupId);
            invites.values().removeIf(i -> i.groupId == g.groupId);
            recruitEvent(g.ownerId);
            return null;
        }
        case "dropout_group": {
            Group g = group(c);
            if (g.ownerId.equals(u.userId) || !g.members.contains(u.userId)) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            leave(g, u.userId);
            return null;
        }
        case "invite_group": {
            Group g = group(c);
            if (!g.members.contains(u.userId)) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            if (g.members.size() >= MEMBER_LIMIT) {
                throw new Failure(ApiError.MEMBER_OVER_LIMIT);
            }
            Invite i = new Invite();
            i.groupId = g.groupId;
            if (c.num("mode") == 1) {
                User invited = server.users.get(c.str("userId"));
                if (invited == null) {
                    throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
                }
                if (g.members.contains(invited.userId)) {
                    throw new Failure(ApiError.INVITED_GROUP_MEMBER);
                }
                for (Invite other : invites.values()) {
                    if (other.groupId == g.groupId && invited.userId.equals(other.userId)) {
                        throw new Failure(ApiError.DUPLICATE_INVITE);
                    }
                }
                i.userId = invited.userId;
            }
            i.inviteId = "I" + server.nextId++;
            if (i.userId != null) {
                i.eventId = (Integer) server.addEvent(server.users.get(i.userId), 1,
                        ReplacementServer.map("groupId", g.groupId)).get("eventId");
            }
            invites.put(i.inviteId, i);
            return ReplacementServer.map("inviteId", i.inviteId);
        }
        case "accept_group_invite": {
            Invite i = invite(c, u);
            Group g = groups.get(i.groupId);
            if (g == null) {
                throw new Failure(ApiError.GROUP_DOSE_NOT_EXIST);
            }
            if (g.members.contains(u.userId)) {
                throw new Failure(ApiError.YOU_ARE_ALREADY_MEMBER);
            }
            join(g, u.userId);
            invites.remove(i.inviteId);
            removeEvent(u, i.eventId);
            return ReplacementServer.map("groupId", g.groupId);
        }
        case "decline_group_invite": {
            Invite i = invite(c, u);
            invites.remove(i.inviteId);
            removeEvent(u, i.eventId);
            return null;
        }
        case "get_group_member_list":
            return ReplacementServer.map("members", people(group(c).members));
        case "get_invite_group_member_list": {
            Group g = groups.get(invite(c, u).groupId);
            if (g == null) {
                throw new Failure(ApiError.GROUP_DOSE_NOT_EXIST);
            }
            return ReplacementServer.map("membersPublicInfo", people(g.members));
        }
        case "delete_group_member": {
            Group g = group(c);
            requireOwner(g, u);
            String member = c.str("userId");
            if (member.equals(g.ownerId) || !g.members.contains(member)) {
                throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
            }
            leave(g, member);
            return null;
        }
        case "request_group_participation": {
            Group g = group(c);
            if (g.members.contains(u.userId)) {
                throw new Failure(ApiError.YOU_ARE_ALREADY_MEMBER);
            }
            if (g.applicants.contains(u.userId)) {
                throw new Failure(ApiError.YOU_ARE_ALREADY_REQUEST);
            }
            for (Invite i : invites.values()) {
                if (i.groupId == g.groupId && u.userId.equals(i.userId)) {
                    throw new Failure(ApiError.DUPLICATE_INVITE);
                }
            }
            g.applicants.add(u.userId);
            recruitEvent(g.ownerId);
            return null;
        }
        case "get_pending_group_member_list": {
            Group g = group(c);
            requireOwner(g, u);
            return ReplacementServer.map("members", people(g.applicants));
        }
        case "approve_group_participation":
        case "denial_group_participation": {
            Group g = group(c);
            requireOwner(g, u);
            String applicant = c.str("userId");
            if (!g.applicants.contains(applicant)) {
                throw new Failure(ApiError.USER_DOSE_NOT_EXIST);
            }
            if (c.api.startsWith("approve")) {
                join(g, applicant);
                server.addEvent(server.users.get(applicant), 8, ReplacementServer.map("groupId", g.groupId));
            }
            g.applicants.remove(applicant);
            recruitEvent(g.ownerId);
            return null;
        }
        case "accept_group": {
            Group g = group(c);
            if (!g.members.contains(u.userId)) {
                throw new Failure(ApiError.GROUP_DOSE_NOT_EXIST);
            }
            return ReplacementServer.map("groupId", g.groupId);
        }
        default:
            Object answer = bulletins(c, u);
            return answer != Catalog.UNKNOWN_CALL ? answer : diaries(c, u);
        }
    }

    private Object bulletins(ReplacementServer.Call c, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        switch (c.api) {
        case "get_bulletin_category_list": {
            boolean ja = Catalog.ja(c.auth);
            for (Map<String, Object> category : server.catalog.categories) {
                out.add(ReplacementServer.map("categoryId", category.get("categoryId"),
                        "categoryName", category.get(ja ? "categoryName" : "categoryName_en")));
            }
            return ReplacementServer.map("categorys", out);
        }
        case "get_category_bulletin_list": {
            int category = c.num("categoryId");
            List<Group> open = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.bulletin != null && ((Integer) g.bulletin.get("categoryId")) == category) {
                    open.add(0, g);
                }
            }
            int end = Math.min(Math.min(c.num("indexCount"), c.num("startIndex") + 26), open.size());
            for (int i = c.num("startIndex"); i < end; i++) {
                Group g = open.get(i);
                out.add(ReplacementServer.map("groupId", g.groupId, "groupName", g.groupName,
                        "subject", g.bulletin.get("subject")));
            }
            if (out.isEmpty()) {
                throw new Failure(ApiError.DATA_DOES_NOT_EXIST);
            }
            return ReplacementServer.map("bulletins", out);
        }
        case "get_bulletin_info": {
            Group g = group(c);
            if (g.bulletin == null) {
                throw new Failure(ApiError.DATA_DOES_NOT_EXIST);
            }
            Map<String, Object> m = new LinkedHashMap<>(g.bulletin);
            m.put("groupName", g.groupName);
            m.put("ownerId", g.ownerId);
            m.put("memberCount", g.members.size());
            return m;
        }
        case "post_bulletin": {
            Group g = group(c);
            requireOwner(g, u);
            String cutoff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() + BULLETIN_DAYS * 24 * 3600 * 1000));
            g.bulletin = ReplacementServer.map("groupId", g.groupId, "categoryId", c.num("categoryId"),
                    "subject", c.str("subject"), "detail", c.str("detail"), "cutoffDate", cutoff);
            return null;
        }
        case "delete_bulletin": {
            Group g = group(c);
            requireOwner(g, u);
            g.bulletin = null;
            return null;
        }
        case "get_user_bulletin_list":
            for (Group g : groups.values()) {
                if (g.bulletin != null && g.ownerId.equals(u.userId)) {
                    out.add(ReplacementServer.map("groupId", g.groupId, "groupName", g.groupName,
                            "categoryName", server.catalog.categoryName((Integer) g.bulletin.get("categoryId"), c.auth)));
                }
            }
            return ReplacementServer.map("bulletins", out);
        default:
            return Catalog.UNKNOWN_CALL;
        }
    }

    private Diary diary(ReplacementServer.Call c) {
        Diary d = diaries.get(c.num("diaryId"));
        if (d == null) {
            throw new Failure(ApiError.DATA_DOES_NOT_EXIST);
        }
        return d;
    }

    /** The diary goes to the member after its holder; the old holder hears of it (event 5). */
    private void passOn(Diary d) {
        String old = d.holder;
        int at = d.members.indexOf(old);
        d.holder = d.members.get((at + 1) % d.members.size());
        server.addEvent(server.users.get(old), 5, ReplacementServer.map("diaryId", d.diaryId));
    }

    /** All pages written or closed by the owner: every member hears it is finished (event 2). */
    private void finish(Diary d) {
        d.closed = 1;
        d.holder = null;
        for (String member : d.members) {
            server.addEvent(server.users.get(member), 2, ReplacementServer.map("diaryId", d.diaryId));
        }
        Group g = groups.get(d.groupId);
        if (g != null) {
            g.diaryId = null;
        }
    }

    private Object diaries(ReplacementServer.Call c, User u) {
        switch (c.api) {
        case "get_past_diary_list": {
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
        case "create_diary": {
            Group g = group(c);
            if (!g.members.contains(u.userId) || g.diaryId != null) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            Diary d = new Diary();
            d.diaryId = server.nextId++;
            d.groupId = g.groupId;
            d.diaryName = c.str("diaryName");
            d.totalPage = c.num("totalPage");
            d.cover = c.num("cover");
            d.members.addAll(g.members);
            d.holder = u.userId;
            diaries.put(d.diaryId, d);
            g.diaryId = d.diaryId;
            for (String member : g.members) {
                if (!member.equals(u.userId)) {
                    server.addEvent(server.users.get(member), 3, ReplacementServer.map("diaryId", d.diaryId));
                }
            }
            return d.info();
        }
        case "get_diary_info":
            return diary(c).info();
        case "get_new_page": {
            Diary d = diary(c);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> page : d.pages) {
                if ((Integer) page.get("pageIndex") > c.num("pageIndex")) {
                    out.add(page);
                }
            }
            return ReplacementServer.map("diaryId", d.diaryId, "pages", out);
        }
        case "write_page": {
            Diary d = diary(c);
            if (d.closed != 0 || !u.userId.equals(d.holder)) {
                throw new Failure(ApiError.DOSE_NOT_DIARY_HOLDER);
            }
            int index = d.pages.size() + 1;
            String imageName = null;
            if (c.files.get("pageImage") != null) {
                imageName = "page_" + d.diaryId + "_" + index + ".png";
                server.uploads.put(imageName, c.files.get("pageImage"));
            }
            d.pages.add(ReplacementServer.map("pageIndex", index, "writerId", u.userId, "writerName", u.userName,
                    "content", c.str("content"), "imageName", imageName,
                    "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            u.events.removeIf(e -> e.get("eventType").equals(6)
                    && ((Map<?, ?>) e.get("eventBody")).get("diaryId").equals(d.diaryId));
            if (index >= d.totalPage) {
                finish(d);
            } else {
                passOn(d);
            }
            return ReplacementServer.map("diaryId", d.diaryId);
        }
        case "pass_diary": {
            Diary d = diary(c);
            Group g = groups.get(d.groupId);
            if (d.closed != 0 || !(u.userId.equals(d.holder) || g != null && g.ownerId.equals(u.userId))) {
                throw new Failure(ApiError.DOSE_NOT_DIARY_HOLDER);
            }
            passOn(d);
            return null;
        }
        case "close_diary": {
            Diary d = diary(c);
            Group g = groups.get(d.groupId);
            if (d.closed != 0 || g == null || !g.ownerId.equals(u.userId)) {
                throw new Failure(ApiError.UNKNOWN_ERROR);
            }
            finish(d);
            return null;
        }
        case "get_diary_holder":
            return ReplacementServer.map("userId", diary(c).holder);
        case "knock_diary": {
            Diary d = diary(c);
            String target = c.str("userId");
            if (u.userId.equals(target)) {
                throw new Failure(ApiError.CAN_NOT_KNOCK_MYSELF);
            }
            if (target == null || !target.equals(d.holder)) {
                throw new Failure(ApiError.NOT_HAS_DIARY);
            }
            User holder = server.users.get(target);
            for (Map<String, Object> e : holder.events) {
                Map<?, ?> body = (Map<?, ?>) e.get("eventBody");
                if (e.get("eventType").equals(6) && u.userId.equals(body.get("userId"))) {
                    throw new Failure(ApiError.ALREADY_KNOCK);
                }
            }
            server.addEvent(holder, 6, ReplacementServer.map("diaryId", d.diaryId, "userId", u.userId));
            return null;
        }
        default:
            throw new Failure(ApiError.UNKNOWN_ERROR);
        }
    }
}
