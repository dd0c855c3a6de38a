package jp.co.belletor.ExchangeDiary.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;

/**
 * Shows one group, opened either by group id or by invite id. The loaded entry status decides
 * which menu items, buttons and join bar appear.
 */
public class GroupInfoActivity extends AbstractApiRequestActivity {
    
    /**
     * Intent extra keys. If both extras are given, the group id wins and the invite id is only
     * passed on to the member list.
     */
    public static final String EXTRA_GROUP_ID= "groupId";
    public static final String EXTRA_INVITE_ID= "inviteId";
    
    /**
     * メニュー番号
     */
    private static final int MENU_EDIT= Menu.FIRST;
    private static final int MENU_INVITE= Menu.FIRST + 1;
    private static final int MENU_PASS_DIARY= Menu.FIRST + 2;
    private static final int MENU_CLOSE_DIARY= Menu.FIRST + 3;
    private static final int MENU_DELETE_GROUP= Menu.FIRST + 4;
    private static final int MENU_DROPOUT_GROUP= Menu.FIRST + 5;
    
    /**
     * ダイアログの種類
     */
    private static final int DIALOG_ACCEPT= 1;
    private static final int DIALOG_DECLINE= 2;
    private static final int DIALOG_PASS_DIARY= 3;
    private static final int DIALOG_CLOSE_DIARY= 4;
    private static final int DIALOG_DELETE_GROUP= 5;
    private static final int DIALOG_DROPOUT_GROUP= 6;
    
    /**
     * OWNER and MEMBER come from a response without an invite id; INVITE from one with an invite
     * id.
     */
    private enum EntryStatus {
        OWNER,  // オーナー
        MEMBER, // グループ参加済
        INVITE  // 招待
    }
    
    private boolean editing;
    private Integer groupId;
    private String inviteId;
    private Integer diaryId; // 日記ID
    private boolean existDiary; // 日記の有無
    private Integer memberCount; // 参加人数
    /**
     * Stays null until the first group info response arrives, so the options menu cannot be opened
     * before that.
     */
    private EntryStatus entryStatus; // 参加ステータス
    
    // 変更表示込みのviewを変数化
    private TextView groupNameTextView;
    private TextView ownerNameTextView;
    private TextView diaryNameTextView;
    private TextView memberCountTextView;
    private TextView groupDetailTextView;
    private EditText groupNameEditText; // グループ詳細編集時
    private EditText groupDetailEditText; // グループ詳細編集時
    
    private Button editFinishButton; // 編集画面で表示
    private Button createDiaryButton;
    private Button memberListButton;
    private LinearLayout joinBarLinearLayout;

    
    public GroupInfoActivity() {
        super(R.layout.group_info_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 引数の取得
        groupId= (Integer) getIntent().getSerializableExtra(GroupInfoActivity.EXTRA_GROUP_ID);
        inviteId= getIntent().getStringExtra(GroupInfoActivity.EXTRA_INVITE_ID);

        // GUIの作成
        groupNameTextView= (TextView) findViewById(R.id.groupInfo_groupName_textView);
        ownerNameTextView= (TextView) findViewById(R.id.groupInfo_ownerName_textView);
        diaryNameTextView= (TextView) findViewById(R.id.groupInfo_diaryName_textView);
        memberCountTextView= (TextView) findViewById(R.id.groupInfo_memberCount_textView);
        groupDetailTextView= (TextView) findViewById(R.id.groupInfo_groupDetail_textView);
        
        groupNameEditText= (EditText) findViewById(R.id.groupInfo_groupName_editText);
        groupDetailEditText= (EditText) findViewById(R.id.groupInfo_groupDetail_editText);
        
        createDiaryButton= (Button) findViewById(R.id.groupInfo_createDiary_Button);
        memberListButton= (Button) findViewById(R.id.groupInfo_memberList_Button);
        editFinishButton= (Button) findViewById(R.id.editFinish_button); // 編集画面で表示
        joinBarLinearLayout= (LinearLayout) findViewById(R.id.groupInfo_joinBar_linearLayout);
        
        // INVISIBLE views take no clicks, so neither button can act before the group info response
        // has set diaryId and memberCount.
        createDiaryButton.setVisibility(View.INVISIBLE); // 日記無の時だけ有効
        memberListButton.setVisibility(View.INVISIBLE); // 招待(未グループ参加)の時は無効
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning from the member list, invite or diary screens reloads
        // the group info.
        super.onStart();
        
        // グループ情報の取得
        if(groupId != null) {
            // A group id takes priority. Once an invite is accepted, inviteId is cleared and
            // groupId is set, so later starts load the group itself.
            ApiRequest request= new ApiRequest("get_group_info", this);
            request.addBody("groupId", groupId);
            request.execute();
            showConnectingDialog(null, getString(R.string.connecting_get_group_info));
        }
        else if(inviteId != null) {
            ApiRequest request= new ApiRequest("get_invite_group_info", this);
            request.addBody("inviteId", inviteId);
            request.execute();
            showConnectingDialog(null, getString(R.string.connecting_get_group_info));
        }
        else {
            // エラー表示
            Toast.makeText(this, getString(R.string.get_group_info_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids not handled below keep whatever dialog the superclass built.
        Dialog dialog= super.onCreateDialog(id);

        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        switch(id) {
            case DIALOG_ACCEPT:
                builder.setTitle(getString(R.string.accept_invite));
                builder.setMessage(getString(R.string.accept_invite_message));
                // These listeners read inviteId, diaryId and groupId when the button is clicked,
                // not when the dialog is built. A cached dialog therefore always uses the current
                // values.
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ApiRequest request= new ApiRequest("accept_group_invite", (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity());
                        request.addBody("inviteId", inviteId);
                        request.execute();
                        showConnectingDialog(null, getString(R.string.accept_processing));
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            case DIALOG_DECLINE:
                builder.setTitle(getString(R.string.decline_invite));
                builder.setMessage(getString(R.string.decline_invite_message));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ApiRequest request= new ApiRequest("decline_group_invite", (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity());
                        request.addBody("inviteId", inviteId);
                        request.execute();
                        showConnectingDialog(null, getString(R.string.decline_processing));
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            case DIALOG_PASS_DIARY:
                builder.setTitle(getString(R.string.pass_diary_title));
                builder.setMessage(getString(R.string.pass_diary_message));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GroupInfoActivity activity= (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity();
                        // diaryId comes only from the group info response, so without a loaded
                        // diary the request is not sent and an error toast is shown.
                        if(diaryId != null) {
                            ApiRequest request= new ApiRequest("pass_diary", activity);
                            request.addBody("diaryId", diaryId);
                            request.execute();
                            showConnectingDialog(null, getString(R.string.pass_diary_processing));
                        }
                        else {
                            Toast.makeText(activity, getString(R.string.pass_diary_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            case DIALOG_CLOSE_DIARY:
                builder.setTitle(getString(R.string.close_diary_title));
                builder.setMessage(getString(R.string.close_diary_message));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GroupInfoActivity activity= (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity();
                        if(diaryId != null) {
                            ApiRequest request= new ApiRequest("close_diary", activity);
                            request.addBody("diaryId", diaryId);
                            request.execute();
                            showConnectingDialog(null, getString(R.string.close_diary_processing));
                        }
                        else {
                            Toast.makeText(activity, getString(R.string.close_diary_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            case DIALOG_DELETE_GROUP:
                builder.setTitle(getString(R.string.delete_group_title));
                builder.setMessage(getString(R.string.delete_group_message));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ApiRequest request= new ApiRequest("delete_group", (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity());
                        request.addBody("groupId", groupId);
                        request.execute();
                        showConnectingDialog(null, getString(R.string.delete_group_processing));
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            case DIALOG_DROPOUT_GROUP:
                builder.setTitle(getString(R.string.dropout_group_title));
                builder.setMessage(getString(R.string.dropout_group_message));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ApiRequest request= new ApiRequest("dropout_group", (GroupInfoActivity) ((Dialog) dialog).getOwnerActivity());
                        request.addBody("groupId", groupId);
                        request.execute();
                        showConnectingDialog(null, getString(R.string.dropout_group_processing));
                    }
                });
                builder.setNegativeButton(getString(R.string.no), null);
                dialog= builder.create();
                break;
            default:
                break;
        }
        
        return dialog;
    }

    @Override
    public void serverRequestDidFinish(ServerResponse response) {
        super.serverRequestDidFinish(response);

        ApiResponse apiResponse= (ApiResponse)response;
        ApiResponseBody body= apiResponse.getBody();
        
        // Both lookup APIs return the same body shape and share this branch.
        if(apiResponse.getApiName().equals("get_group_info") || apiResponse.getApiName().equals("get_invite_group_info")) {
            // A returned invite id marks the user as invited but not yet a member, whatever the
            // owner id is.
            if(body.inviteId == null) { // inviteIdなし=オーナーやメンバー
                if(body.ownerId.equals(sharedApp.getUserInfo().getUserId())) { // ユーザーIDが一致するかチェック
                    entryStatus= EntryStatus.OWNER;
                }
                else {
                    entryStatus= EntryStatus.MEMBER;
                }
            }
            else { // inviteIdが戻ってきたらinvite(未参加)
                entryStatus= EntryStatus.INVITE;
            }
            
            groupNameTextView.setText(body.groupName);
            ownerNameTextView.setText(body.ownerName);
            // Count plus the counter suffix, e.g. 3 becomes "3" followed by the people_counter
            // string.
            memberCountTextView.setText(body.memberCount + getString(R.string.people_counter));
            groupDetailTextView.setText(body.groupDetail);
            diaryId= body.diaryId;
            memberCount= body.memberCount;
            memberListButton.setVisibility(View.VISIBLE);
            // existDiary is only read on the owner path of onPrepareOptionsMenu, so the non-owner
            // branch below does not set it.
            if(body.diaryName != null) { // 日記有
                existDiary= true;
                diaryNameTextView.setText(body.diaryName);
                createDiaryButton.setVisibility(View.INVISIBLE);
            }
            else {
                if(entryStatus == EntryStatus.OWNER) { // 日記無
                    existDiary= false;
                    createDiaryButton.setVisibility(View.VISIBLE);
                }
                else { // 日記無(オーナー以外は作成不可)
                    diaryNameTextView.setTextColor(getResources().getColor(R.color.red));
                    diaryNameTextView.setText(getString(R.string.diary_not_create));
                }
            }
            // The accept and decline bar is shown only to invitees.
            if(entryStatus == EntryStatus.INVITE) {
                joinBarLinearLayout.setVisibility(View.VISIBLE);
            }
            else {
                joinBarLinearLayout.setVisibility(View.INVISIBLE);
            }
        }
        else if(apiResponse.getApiName().equals("update_group_info")) {
            if(body.groupName != null) {
                groupNameTextView.setText(body.groupName);
            }
            if(body.groupDetail != null) {
                groupDetailTextView.setText(body.groupDetail);
            }
            setEditing(false);
            Toast.makeText(this, getString(R.string.edit_group_finished), Toast.LENGTH_SHORT).show();
        }
        else if(apiResponse.getApiName().equals("accept_group_invite")) {
            // An accepted invite is no longer pending, so the invite badge drops by one.
            sharedApp.getBadge().setInvite(sharedApp.getBadge().getInvite() - 1);
            Toast.makeText(this, getString(R.string.accept_finish), Toast.LENGTH_SHORT).show();
            // Switches this screen from invite mode to group mode. inviteId must be cleared here,
            // or later starts and the member list would still see the invite.
            this.groupId= body.groupId;
            inviteId= null;
            ApiRequest request= new ApiRequest("get_group_info", this);
            request.addBody("groupId", groupId);
            request.execute();
            showConnectingDialog(null, getString(R.string.connecting_get_group_info));
        }
        else if(apiResponse.getApiName().equals("decline_group_invite")) {
            // A declined invite is gone, so the badge drops by one and the screen closes.
            sharedApp.getBadge().setInvite(sharedApp.getBadge().getInvite() - 1);
            Toast.makeText(this, getString(R.string.decline_finish), Toast.LENGTH_SHORT).show();
            finish();
        }
        else if(apiResponse.getApiName().equals("pass_diary")) {
            Toast.makeText(this, getString(R.string.pass_diary_finish), Toast.LENGTH_SHORT).show(); 

        }
        else if(apiResponse.getApiName().equals("close_diary")) {
            // DiaryInfo内のdiaryIds更新
            List<Integer> diaryIds= sharedApp.getDiaryInfo().getPossessionDiaryIds();
            // The id is read from the original request body, because the close response is not
            // relied on to carry it.
            Integer requestDiaryId= (Integer) apiResponse.getRequestBody().get("diaryId");
            if(diaryIds.contains(requestDiaryId)) {
                // requestDiaryId is an Integer, so this calls remove(Object) and deletes the
                // value. With an int it would remove by index instead.
                diaryIds.remove(requestDiaryId);
                // The list is written back so the shared DiaryInfo keeps the updated possession
                // list.
                sharedApp.getDiaryInfo().setPossessionDiaryIds(diaryIds);
            }
            
            // The closed diary can no longer be passed on or closed from the menu.
            existDiary= false;
            diaryId= null;
            // UI変更
            createDiaryButton.setVisibility(View.VISIBLE);
            diaryNameTextView.setText("");
            Toast.makeText(this, getString(R.string.close_diary_finish), Toast.LENGTH_SHORT).show();
        }
        else if(apiResponse.getApiName().equals("delete_group")) {
            Toast.makeText(this, getString(R.string.delete_group_finish), Toast.LENGTH_SHORT).show();
            finish();
        }
        else if(apiResponse.getApiName().equals("dropout_group")) {
            Toast.makeText(this, getString(R.string.dropout_group_finish), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void serverRequestError(ServerResponse response) {
        super.serverRequestError(response);

        ApiResponse apiResponse= (ApiResponse) response;
        
        String errorMessage= null;
        // Each API gets its own message. An API name not listed here shows no toast.
        if(apiResponse.getApiName().equals("get_group_info") || apiResponse.getApiName().equals("get_invite_group_info")) {
            errorMessage= getString(R.string.get_group_info_error);
        }
        else if(apiResponse.getApiName().equals("update_group_info")) {
            errorMessage= getString(R.string.update_group_info_error);
        }
        else if(apiResponse.getApiName().equals("accept_group_invite")) {
            errorMessage= getString(R.string.accept_error);
        }
        else if(apiResponse.getApiName().equals("decline_group_invite")) {
            errorMessage= getString(R.string.decline_error);
        }
        else if(apiResponse.getApiName().equals("pass_diary")) {
            errorMessage= getString(R.string.pass_diary_error);
        }
        else if(apiResponse.getApiName().equals("close_diary")) {
            errorMessage= getString(R.string.close_diary_error);
        }
        else if(apiResponse.getApiName().equals("delete_group")) {
            errorMessage= getString(R.string.delete_group_error);
        }
        else if(apiResponse.getApiName().equals("dropout_group")) {
            errorMessage= getString(R.string.dropout_group_error);
        }
        
        if(errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * グループ情報の編集を終了します。
     */
    public void onClickEditFinish(View view) {
        // Ignored unless edit mode was entered through the edit menu.
        if(editing) {
            completeEdit();
        }
    }
    
    /**
     * グループへの参加を承認します。
     * @param view
     */
    public void onClickAccept(View view) {
        // Unlike decline, accepting from the join bar sends the request at once, without a
        // confirmation dialog.
        ApiRequest request= new ApiRequest("accept_group_invite", this);
        request.addBody("inviteId", inviteId);
        request.execute();
        showConnectingDialog(null, getString(R.string.accept_processing));
    }

    /**
     * グループへの参加を辞退します。
     * @param view
     */
    public void onClickDecline(View view) {
        showDialog(DIALOG_DECLINE);
    }
    
    /**
     * 日記の作成画面に遷移します。
     * @param view
     */
    public void onClickCreateDiary(View view) {
        Intent intent= new Intent(this, CreateDiaryActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra("memberCount", memberCount);
        startActivityForResult(intent, 0);
    }
    
    /**
     * メンバーリストに遷移します。
     * @param view
     */
    public void onClickMemberList(View view) {
        Intent intent= new Intent(this, MemberListActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra("diaryId", diaryId);
        intent.putExtra(EXTRA_INVITE_ID, inviteId);
        // The "owner" extra is added only for the owner and is absent otherwise. inviteId may be
        // null here.
        if(entryStatus == EntryStatus.OWNER) {
            intent.putExtra("owner", true);
        }
        startActivityForResult(intent, 0);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 表示しないものはonPrepareOptionsMenuへ
        menu.add(0, MENU_EDIT, 0, getString(R.string.edit_group_title)).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, MENU_INVITE, 0, getString(R.string.invite_title)).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, MENU_PASS_DIARY, 0, getString(R.string.pass_diary_title)).setIcon(android.R.drawable.ic_menu_send);
        menu.add(0, MENU_CLOSE_DIARY, 0, getString(R.string.close_diary_title)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, MENU_DELETE_GROUP, 0, getString(R.string.delete_group_title)).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, MENU_DROPOUT_GROUP, 0, getString(R.string.dropout_group_title)).setIcon(android.R.drawable.ic_menu_delete);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret= false;
        
        // すべてのメニューをいったん消す
        for(int i= 1; i <= menu.size(); i++) {
            menu.findItem(i).setVisible(false);
        }
        
        // Owner: edit, invite and delete, plus pass and close only when a diary exists. Member:
        // dropout only.
        if(entryStatus == EntryStatus.OWNER) {
            menu.findItem(MENU_EDIT).setVisible(true);
            menu.findItem(MENU_INVITE).setVisible(true);
            menu.findItem(MENU_DELETE_GROUP).setVisible(true);
            if(existDiary) {
                menu.findItem(MENU_PASS_DIARY).setVisible(true);
                menu.findItem(MENU_CLOSE_DIARY).setVisible(true);
            }
        }
        else if(entryStatus == EntryStatus.MEMBER) {
            menu.findItem(MENU_DROPOUT_GROUP).setVisible(true);
        }
        else {
            // Returning false keeps the menu from showing, both for invitees and before
            // entryStatus is loaded.
            return ret;
        }
        
        ret= super.onPrepareOptionsMenu(menu);
        return ret;
    }

    /*
     * (非 Javadoc)
     * オプションメニュー選択時の処理です。
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_EDIT:
                setEditing(true);
                break;
            case MENU_INVITE:
                Intent intent= new Intent(this, InviteActivity.class);
                intent.putExtra(EXTRA_GROUP_ID, groupId);
                startActivityForResult(intent, 0);
                break;
            case MENU_PASS_DIARY:
                showDialog(DIALOG_PASS_DIARY);
                break;
            case MENU_CLOSE_DIARY:
                showDialog(DIALOG_CLOSE_DIARY);
                break;
            case MENU_DELETE_GROUP:
                showDialog(DIALOG_DELETE_GROUP);
                break;
            case MENU_DROPOUT_GROUP:
                showDialog(DIALOG_DROPOUT_GROUP);
                break;
            default:
                break;
        }
        
        // Every selection, known or not, is reported as handled.
        return true;
    }   

    /**
     * グループ編集のフラグを設定します。
     * @param isEditing グループ編集のフラグ
     */
    private void setEditing(boolean isEditing) {
        if(isEditing) {
            editing= true;
            // Copies the shown text into the editors, so completeEdit can tell which fields
            // changed.
            groupNameEditText.setText(groupNameTextView.getText());
            groupDetailEditText.setText(groupDetailTextView.getText());
            groupNameEditText.setVisibility(View.VISIBLE);
            groupDetailEditText.setVisibility(View.VISIBLE);
            editFinishButton.setVisibility(View.VISIBLE);
        }
        else {
            // The editors become INVISIBLE and keep their layout space, while the finish button
            // becomes GONE.
            groupNameEditText.setVisibility(View.INVISIBLE);
            groupDetailEditText.setVisibility(View.INVISIBLE);
            editFinishButton.setVisibility(View.GONE);
        }
    }

    /**
     * グループ情報の編集を終了して、サーバーに問い合わせます。
     */
    private void completeEdit() {
        // An empty group name is rejected and edit mode stays open.
        if(groupNameEditText.getText().length() <= 0) {
            Toast.makeText(this, getString(R.string.no_group_name), Toast.LENGTH_SHORT).show();
        }
        else {
            ApiRequest request= new ApiRequest("update_group_info", this);
            // 変更したものを送る
            if(!groupNameTextView.getText().toString().equals(groupNameEditText.getText().toString())) {
                request.addBody("groupName", groupNameEditText.getText());
            }
            if(!groupDetailTextView.getText().toString().equals(groupDetailEditText.getText().toString())) {
                request.addBody("groupDetail", groupDetailEditText.getText());
            }
            // groupId is added after this check, so the body size counts only changed fields. With
            // no change, no request is sent and edit mode just ends.
            if(request.getBodySize() > 0) {
                request.addBody("groupId", groupId);
                request.execute();
                showConnectingDialog(null, getString(R.string.connecting_update_group_info));
            }
            else {
                setEditing(false);
            }
        }
    }


}
