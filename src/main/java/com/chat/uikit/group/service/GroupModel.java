/*
 * Wraps GroupService in a lazily created singleton and turns each reply into a listener call.
 * Success gives 200 with an empty message; failure gives the failure's code and message. The
 * private common helper does this for plain CommonResponse replies, while the invitation page and
 * saved groups also pass their data, or null on failure. groupMembersSync writes the fetched
 * members into the IM's member store before answering, so callers can read them from the IM once
 * they hear back.
 */
package com.chat.uikit.group.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.ICommonListener;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.group.GroupEntity;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Group requests: the avatar, the invitation review, the member sync and the saved groups.
 */
public class GroupModel extends WKBaseModel {
    /** The invitation review's page size. */
    private static final int INVITE_PAGE = 50;

    private GroupModel() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single GroupModel is
     * created lazily under the JVM's class-initialization lock.
     */
    private static class GroupModelBinder {
        static final GroupModel groupModel = new GroupModel();
    }

    public static GroupModel getInstance() {
        return GroupModelBinder.groupModel;
    }

    /** Uploads the image at path as the group's avatar; the listener hears 200 or the server's code and msg. */
    public void uploadGroupAvatar(String groupNo, String path, ICommonListener listener) {
        // RequestBody.create with a File reads the file only when the body is written out, so
        // nothing is read during this call.
        File file = new File(path);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(file, MediaType.parse("image/*")));
        request(createService(GroupService.class).uploadAvatar(groupNo, part), common(listener));
    }

    /** One page of the group's invitations in the state (0 pending, 1 approved, 2 rejected), older than the id before (0 for the newest). */
    public void getInviteCenter(String groupNo, int state, long before, IInviteCenter listener) {
        // Each page holds at most INVITE_PAGE (50) invitations, sent as limit; a before of 0 asks
        // for the newest page.
        request(createService(GroupService.class).inviteCenter(groupNo, state, before, INVITE_PAGE), new IRequestResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                listener.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, null);
            }
        });
    }

    /** Approves or rejects (decision "approve" / "reject") one invitation. */
    public void decideInvite(String groupNo, String inviteNo, String decision, ICommonListener listener) {
        JSONObject body = new JSONObject();
        // The decision travels in the JSON body, while the group and invitation numbers go into
        // the path.
        body.put("decision", decision);
        request(createService(GroupService.class).decideInvite(groupNo, inviteNo, body), common(listener));
    }

    /** Fetches the group's members ({uid, name, role}) and stores them in the IM's member table. */
    public void groupMembersSync(String groupNo, ICommonListener listener) {
        request(createService(GroupService.class).members(groupNo), new IRequestResultListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray result) {
                List<WKChannelMember> members = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    WKChannelMember member = new WKChannelMember();
                    member.channelID = groupNo;
                    member.channelType = WKChannelType.GROUP;
                    member.memberUID = item.getString("uid");
                    member.memberName = item.getString("name");
                    // Fastjson's getIntValue gives 0 when role is missing, so such a member is
                    // stored with role 0.
                    member.role = item.getIntValue("role");
                    members.add(member);
                }
                // The whole batch is saved in one call before the listener hears 200, so a
                // listener that reads the IM sees the synced members.
                WKIM.getInstance().getChannelMembersManager().saveOrUpdateChannelMembers(members);
                listener.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg);
            }
        });
    }

    /** The groups the user saved. */
    public void getMyGroups(IMyGroups listener) {
        request(createService(GroupService.class).myGroups(), new IRequestResultListener<List<GroupEntity>>() {
            @Override
            public void onSuccess(List<GroupEntity> result) {
                listener.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, null);
            }
        });
    }

    /**
     * Used for replies whose body is just a CommonResponse: the body is ignored and success is
     * reported as 200 with an empty message.
     */
    private static IRequestResultListener<CommonResponse> common(ICommonListener listener) {
        return new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
                listener.onResult(200, "");
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg);
            }
        };
    }

    public interface IInviteCenter {
        void onResult(int code, String msg, JSONObject data);
    }

    public interface IMyGroups {
        void onResult(int code, String msg, List<GroupEntity> list);
    }
}
