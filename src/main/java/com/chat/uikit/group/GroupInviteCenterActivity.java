/*
 * Builds, entirely in code, a screen that lists a group's invitation requests and lets the user
 * approve or reject the pending ones. The state field (0–2) selects the filter and indexes labels.
 * Pages are requested with the before cursor, and a full page of 50 enables "load more". Each
 * request increments generation and sets busy; active() then drops callbacks from superseded
 * requests, from a finished activity or from a different logged-in uid. Approving or rejecting
 * goes through decide(), which always reloads the first page afterwards.
 */
package com.chat.uikit.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKConfig;
import com.chat.uikit.group.service.GroupModel;

public class GroupInviteCenterActivity extends Activity {
    private String groupNo, uid;
    /**
     * state is the filter value sent to the server and the index into labels; generation counts
     * requests so that only the latest callback is applied.
     */
    private int state = 0, generation = 0;
    /**
     * Paging cursor: every rendered item overwrites it with its id, so after a page whose ids run
     * 90 down to 41 it holds 41.
     */
    private long before = 0;
    /**
     * Set when a request starts and cleared only by the callback of the current generation; all
     * buttons check it, so at most one list or decision request runs at a time.
     */
    private boolean busy;
    private LinearLayout rows;
    private TextView status;
    private Button more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNo = getIntent().getStringExtra("groupNo");
        uid = WKConfig.getInstance().getUid();
        // Missing group or uid closes the screen before any view is built; rows then stays null,
        // so onResume never loads.
        if (groupNo == null || groupNo.isEmpty() || uid == null || uid.isEmpty()) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xfff6f7f9);
        Button back = new Button(this);
        back.setText("返回群设置");
        back.setOnClickListener(v -> finish());
        root.addView(back);
        TextView title = new TextView(this);
        title.setText("群邀请申请");
        title.setTextSize(24);
        root.addView(title);
        LinearLayout filters = new LinearLayout(this);
        String[] labels = {"待处理", "已同意", "已拒绝"};
        for (int i = 0; i < 3; i++) {
            final int value = i;
            Button b = new Button(this);
            b.setText(labels[i]);
            // Choosing a filter switches state and reloads the first page; it is ignored while a
            // request is running.
            b.setOnClickListener(v -> { if (!busy) { state = value; load(false); }});
            filters.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(filters);
        status = new TextView(this);
        root.addView(status);
        Button refresh = new Button(this);
        refresh.setText("刷新");
        refresh.setOnClickListener(v -> { if (!busy) load(false); });
        root.addView(refresh);
        ScrollView scroll = new ScrollView(this);
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        more = new Button(this);
        more.setText("加载更多");
        more.setOnClickListener(v -> { if (!busy) load(true); });
        root.addView(more);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A change of logged-in account closes the screen. Otherwise every resume reloads the
        // first page, unless the views are missing or a request is running.
        if (uid != null && !uid.equals(WKConfig.getInstance().getUid())) {
            finish();
        } else if (rows != null && !busy) {
            load(false);
        }
    }

    private boolean active(int requestGeneration) {
        // A response counts only if the activity is alive, no newer request has started and the
        // same uid is still logged in.
        return !isFinishing() && !isDestroyed() && requestGeneration == generation && uid.equals(WKConfig.getInstance().getUid());
    }

    private void load(boolean loadMore) {
        busy = true;
        // Bumping the generation makes responses to older requests be ignored.
        int requestGeneration = ++generation;
        status.setText("正在加载…");
        more.setEnabled(false);
        // "Load more" sends the before cursor, while every other load sends 0 to request the first
        // page.
        GroupModel.getInstance().getInviteCenter(groupNo, state, loadMore ? before : 0, (code, msg, data) -> {
            if (!active(requestGeneration)) return;
            // busy is cleared before the error checks, so the refresh and filter buttons work
            // again after a failure.
            busy = false;
            if (code != 200 || data == null) {
                status.setText(msg == null || msg.isEmpty() ? "加载失败，请刷新重试" : msg);
                return;
            }
            if (!validItems(data)) { status.setText("申请数据无效，请刷新重试"); return; }
            // The old rows are cleared only after validation passes, so a bad response keeps the
            // previous list on screen.
            if (!loadMore) rows.removeAllViews();
            com.alibaba.fastjson.JSONArray items = data.getJSONArray("items");
            status.setText("待处理：" + data.getIntValue("pending_count") + " · 当前：" + labels[state]);
            if (items != null) for (int i = 0; i < items.size(); i++) { JSONObject item = items.getJSONObject(i); render(item); before = item.getLongValue("id"); }
            // A placeholder row is added when nothing is shown, whether from a first page with no
            // items or an appended page that left the list empty.
            if (rows.getChildCount() == 0) { TextView empty = new TextView(this); empty.setText("暂无申请"); rows.addView(empty); }
            // Only a full page enables "load more": 50 items enable it, while 49 or 0 disable it.
            more.setEnabled(items != null && items.size() == 50);
        });
    }

    /**
     * Rejects the whole response if any field that rendering relies on has the wrong type. Status
     * must be 0–2 so that labels[status] is in range, invite_no must be a non-empty string, and
     * every invited entry must carry a string uid.
     */
    private boolean validItems(JSONObject data) {
        if (!(data.get("items") instanceof com.alibaba.fastjson.JSONArray) || !(data.get("pending_count") instanceof Number)) return false;
        for (Object value : data.getJSONArray("items")) {
            if (!(value instanceof JSONObject item) || !(item.get("invite_no") instanceof String) || item.getString("invite_no").isEmpty() ||
                    !(item.get("status") instanceof Number) || item.getIntValue("status") < 0 || item.getIntValue("status") > 2 ||
                    !(item.get("items") instanceof com.alibaba.fastjson.JSONArray)) return false;
            for (Object invited : item.getJSONArray("items"))
                if (!(invited instanceof JSONObject) || !(((JSONObject) invited).get("uid") instanceof String)) return false;
        }
        return true;
    }
    /**
     * Static copy of the filter labels, used for the status line and for each card's status text.
     */
    private static final String[] labels = {"待处理", "已同意", "已拒绝"};

    private void render(JSONObject item) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(16, 20, 16, 20);
        card.setBackgroundColor(0xffffffff);
        StringBuilder names = new StringBuilder();
        com.alibaba.fastjson.JSONArray candidates = item.getJSONArray("items");
        // Invitee names are joined with "、" in array order.
        if (candidates != null) for (int i = 0; i < candidates.size(); i++) { if (i > 0) names.append("、"); names.append(candidates.getJSONObject(i).getString("name")); }
        TextView text = new TextView(this);
        text.setText(item.getString("inviter_name") + " 邀请\n" + names + "\n" + item.getString("created_at") + "\n状态：" + labels[item.getIntValue("status")]);
        text.setTextSize(16);
        card.addView(text);
        // Only pending items (status 0) get approve and reject buttons.
        if (item.getIntValue("status") == 0) {
            LinearLayout actions = new LinearLayout(this);
            for (String value : new String[]{"approve", "reject"}) {
                Button button = new Button(this);
                String w = value.equals("approve") ? "同意" : "拒绝";
                button.setText(w);
                // The dialog's positive button passes the item's invite_no and "approve" or
                // "reject" to decide().
                button.setOnClickListener(v -> {
                    if (busy) return;
                    new AlertDialog.Builder(this)
                            .setMessage("确认" + w + "这条邀请申请？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton(w, (ignored, clicked) -> decide(item.getString("invite_no"), value))
                            .show();
                });
                actions.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            card.addView(actions);
        }
        rows.addView(card);
    }

    private void decide(String inviteNo, String decision) {
        // Checked again because the dialog may be confirmed after another request has started.
        if (busy) return;
        busy = true;
        int requestGeneration = ++generation;
        status.setText("正在处理…");
        GroupModel.getInstance().decideInvite(groupNo, inviteNo, decision, (code, msg) -> {
            if (!active(requestGeneration)) return;
            busy = false;
            // Failures show the server message, or a fallback when it is blank; success and
            // failure both reload the first page so the list matches the server.
            if (code != 200) Toast.makeText(this, GroupInviteFeedback.message(msg, "处理失败，请刷新核对"), Toast.LENGTH_LONG).show();
            load(false);
        });
    }
}
