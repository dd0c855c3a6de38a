package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.GroupListAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiField;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;

/**
 * グループ一覧画面のActivityです。
 *
 */
public class GroupListActivity extends AbstractApiRequestActivity implements AdapterView.OnItemClickListener {
    
    public GroupListActivity() {
        super(R.layout.group_list_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads on every start, so the list and badges reflect accepts, declines and dropouts done
     * on other screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // グループ一覧を取得します。
        ApiRequest request= new ApiRequest("get_group_list", this);
        request.addBody("bitStatus", ApiField.BIT_STATSU_MEMBER | ApiField.BIT_STATSU_INVITE);
        request.execute();
        showConnectingDialog(null, getString(R.string.connecting_get_group_list));
    }

    @Override
    public void serverRequestDidFinish(ServerResponse response) {
        super.serverRequestDidFinish(response);
        
        ApiResponse apiResponse= (ApiResponse)response;
        // Opening the list clears the group badge.
        sharedApp.getBadge().setGroup(0);
        
        // An empty list still reaches the adapter below, so stale rows are replaced by an empty
        // list.
        if(apiResponse.getBody().groups.size() <= 0) {
            Toast.makeText(this, getString(R.string.nothing_participate_group), Toast.LENGTH_SHORT).show();
        }
        
        List<ApiResponseBody> groups= apiResponse.getBody().groups;
        
        updateInviteBadgeCount(groups);
        
        GroupListAdapter adapter= new GroupListAdapter(this, R.layout.group_list_row, groups);
        ListView listView= (ListView) findViewById(R.id.group_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void serverRequestError(ServerResponse response) {
        super.serverRequestError(response);

        Toast.makeText(this, getString(R.string.get_group_list_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        return super.onCreateOptionsMenu(menu);
    }

    /* (非 Javadoc)
     * リストの項目が選択されたときの処理です。
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView= (ListView) parent;
        ApiResponseBody item= (ApiResponseBody)listView.getItemAtPosition(position);
        
        Intent intent= new Intent(this, GroupInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Invite rows open by invite id and joined groups by group id. Only one extra is set, so
        // GroupInfoActivity picks the matching lookup.
        if(item.inviteId == null) {
            intent.putExtra(GroupInfoActivity.EXTRA_GROUP_ID, item.groupId);
            startActivityForResult(intent, 0);
        }
        else {
            intent.putExtra(GroupInfoActivity.EXTRA_INVITE_ID, item.inviteId);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Sets the invite badge to the number of rows with an invite id. For example, 5 rows with 2
     * invites gives a badge of 2. This replaces, rather than adjusts, any earlier count.
     */
    private void updateInviteBadgeCount(List<ApiResponseBody> items) {
        int count= 0;
        for(ApiResponseBody item : items) {
            if(item.inviteId != null) {
                count++;
            }
        }
        
        sharedApp.getBadge().setInvite(count);
    }
    
}
