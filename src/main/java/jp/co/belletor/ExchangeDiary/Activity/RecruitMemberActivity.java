/*
 * Lists the user's bulletins fetched from the server, showing each group name with its category,
 * and opens the pending-member list for a tapped group. The list request is sent on every start
 * while a connecting dialog is shown. Its response replaces the list adapter and registers this
 * activity as the item click listener. A separate button opens the bulletin posting screen.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.adapter.AbstractAdapter;
import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;
import jp.co.belletor.server.ServerResponse;

public class RecruitMemberActivity extends AbstractApiRequestActivity implements AdapterView.OnItemClickListener {

	private ListView groupListView;

	public RecruitMemberActivity() {
		super(R.layout.recruit_member_screen);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.groupListView = (ListView) this.findViewById(R.id.recruitMember_group_listView);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sent from onStart, so returning from the posting or pending-member screens reloads the
		// list.
		ApiRequest apiRequest = new ApiRequest("get_user_bulletin_list", this);
		apiRequest.execute();
		this.showConnectingDialog(null, this.getString(R.string.connecting_get_group_list));
	}

	public void onClickPostBulletin(View v) {
		Intent intent = new Intent(this, PostBulletinActivity.class);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Every successful response here is read as the bulletin list, because get_user_bulletin_list
	 * is the only request this activity sends.
	 */
	public void serverRequestDidFinish(ServerResponse response) {
		super.serverRequestDidFinish(response);

		ApiResponse apiResponse = (ApiResponse) response;
		List<ApiResponseBody> bulletinList = apiResponse.getBody().bulletins;
		BulletinGroupListAdapter groupListAdapter = new BulletinGroupListAdapter(this, R.layout.list_row_subtitle, bulletinList);
		this.groupListView.setAdapter(groupListAdapter);
		this.groupListView.setOnItemClickListener(this);
	}

	@Override
	public void serverRequestError(ServerResponse response) {
		super.serverRequestError(response);

		// Any request failure is reported as a failure to load the group list.
		Toast.makeText(this, this.getString(R.string.get_group_list_error), Toast.LENGTH_SHORT).show();
	}

	public void onItemClick(AdapterView<?> listView, View v, int position, long itemIndex) {
		ListView groupListView = (ListView) listView;
		// The clicked row's item is the ApiResponseBody the adapter was built with, so its groupId
		// is passed on under the groupId extra.
		ApiResponseBody groupInfo = (ApiResponseBody) groupListView.getItemAtPosition(position);

		Intent intent = new Intent(this, PendingMemberListActivity.class);
		intent.putExtra("groupId", groupInfo.groupId);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Fills each subtitle row layout, with the group name as the title and the category name as
	 * the subtitle.
	 */
	public class BulletinGroupListAdapter extends AbstractAdapter<ApiResponseBody> {

		public BulletinGroupListAdapter(Context context, int textViewResourceId, List<ApiResponseBody> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public void assignmentRowContent(int position, View rowView, ApiResponseBody responseBody) {
			TextView titleTextView = (TextView) rowView.findViewById(R.id.listRowSubtitle_title_textView);
			titleTextView.setText(responseBody.groupName);

			TextView subtitleTextView = (TextView) rowView.findViewById(R.id.listRowSubtitle_subtitle_textView);
			subtitleTextView.setText(responseBody.categoryName);
		}

	}
}
