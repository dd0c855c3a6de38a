/*
 * Binds each joined or invited group to a row: an owner or member icon, the group and owner names,
 * and a pink background for pending invitations. The current user's ID is read from the shared
 * application's user info on every bind.
 */
package jp.co.belletor.ExchangeDiary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.server.ApiResponseBody;

/**
 * 参加グループの一覧を構築するAdapter
 * 
 */
public class GroupListAdapter extends AbstractAdapter<ApiResponseBody> {

  public GroupListAdapter(final Context context, final int textViewResourceId,
      final List<ApiResponseBody> body_list) {
    super(context, textViewResourceId, body_list);
  }

  @Override
  public void assignmentRowContent(final int position, final View view,
      final ApiResponseBody body) {
    // オーナーメンバーか一般メンバーが
    // それとも招待依頼中のグループかを設定する
    String user_id = SharedApplication.getInstance().getUserInfo().getUserId();

    int iconType = R.drawable.owner;
    // A non-null inviteId marks a pending invitation, which always shows the member icon, even
    // when the user owns the group.
    if (body.inviteId == null) {
      if (user_id.equals(body.ownerId)) {
        // オーナー
        iconType = R.drawable.owner;
      } else {
        // 一般メンバー
        iconType = R.drawable.member;
      }
      // Both branches set the background, so a recycled row never keeps the pink of an earlier
      // invitation.
      view.setBackgroundResource(R.color.clear);
    } else {
      // 招待依頼中
      iconType = R.drawable.member;
      view.setBackgroundResource(R.color.pink);
    }

    // アイコンを設定
    ImageView group_kind_image = (ImageView) view.findViewById(R.id.member_kind_image);
    group_kind_image.setImageResource(iconType);

    // 交換日記の名前
    TextView group_name_field = (TextView) view.findViewById(R.id.group_name);
    group_name_field.setText(body.groupName);

    // オーナー名
    TextView name_view = (TextView) view.findViewById(R.id.owner_name);
    name_view.setText(body.ownerName);
  }
}
