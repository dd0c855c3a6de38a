/*
 * Shows the group menu, whose buttons each open a group-related screen, and keeps two badge counts
 * on it current. onCreate finds both badge views and registers the activity for
 * INTERNAL_BADGE_CHANGED notifications. Both that callback and onStart run updateInternalBadge,
 * which reads the counts from the shared application's badge state. The badge views must be looked
 * up in onCreate before either path can update them.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.notification.InternalNotificationCallback;
import jp.co.belletor.notification.NotificationInfo;

public class GroupMenuActivity extends AbstractCommonActivity implements InternalNotificationCallback {

    /**
     * Badge combining the pending group and invite counts; hidden when both are zero.
     */
    private TextView groupBadgeTextView;
    /**
     * Badge counting the groups that have new recruitments.
     */
    private TextView recruitBadgeTextView;

    /**
     * コンストラクタ
     */
    public GroupMenuActivity() {
        super(R.layout.group_menu_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // バッジ：グループ
        this.groupBadgeTextView = (TextView) findViewById(R.id.badge_group_textView);
        this.recruitBadgeTextView = (TextView) findViewById(R.id.badge_recruit_textView);

        // 内部通知コールバック登録：バッジの変化
        InternalNotification.getInstance().addCallback(this,
            "INTERNAL_BADGE_CHANGED");
    }


    @Override
    public void onStart() {
        super.onStart();

        // 内部バッジの更新
        updateInternalBadge();
    }

    /**
     * Each goTo method is a click handler that opens one screen with request code 0. CLEAR_TOP
     * with SINGLE_TOP brings back an instance of the target already in the task and closes what
     * sits above it, instead of stacking a second copy.
     */
    public void goToCreateGroup(View v) {
        startActivityForResult(
                new Intent(this, CreateGroupActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }

    public void goToGroupList(View v) {
        startActivityForResult(
                new Intent(this, GroupListActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }

    public void goToGroupSearch(View v) {
        startActivityForResult(
                new Intent(this, CategoryActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }

    public void goToRecruitMember(View v) {
        startActivityForResult(
                new Intent(this, RecruitMemberActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }

    public void goToInviteMember(View v) {
        startActivityForResult(
                new Intent(this, InviteActivity.class)
                    .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
    }


    @Override
    public void internalNotificationReceived(NotificationInfo notificationInfo) {
        // 内部バッジ変更
        if (notificationInfo.getName().equals("INTERNAL_BADGE_CHANGED")) {
            this.updateInternalBadge();
        }
    }

	/**
	 * 内部バッジの表示更新
	 */
	private void updateInternalBadge(){

		// グループ・招待バッジ
		// 表示／非表示
		int badgeCountGroup = sharedApp.getBadge().getGroup();
		int badgeCountInvite = sharedApp.getBadge().getInvite();
		// Example: 2 pending group items and 1 invite give the text 3. With both at zero the badge
		// is hidden but keeps its old text.
		if (badgeCountGroup > 0 || badgeCountInvite > 0) {
			Integer badgeCount = badgeCountGroup + badgeCountInvite;
			this.groupBadgeTextView.setText(badgeCount.toString());
			this.groupBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout, so the buttons
			// around it do not shift.
			this.groupBadgeTextView.setVisibility(View.INVISIBLE);
		}

		// 新着リクルート
		// 表示／非表示
		List<Integer> recruitments = sharedApp.getBadge().getRecruitmentGroupIds();
		// The number shown is the count of group ids in the list, so 3 ids show 3; an empty list
		// hides the badge.
		if (recruitments.size() > 0) {
			this.recruitBadgeTextView.setText( String.valueOf(recruitments.size()) );
			this.recruitBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			this.recruitBadgeTextView.setVisibility(View.INVISIBLE);
		}
	}
}
