package jp.co.belletor.ExchangeDiary.Activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;
import jp.co.belletor.server.ServerResponse;

/**
 * プロフィール表示画面。自分のプロフィールのときだけメニューから編集画面へ進める
 */
public class UserInfoActivity extends AbstractUserInfoActivity {

    public UserInfoActivity() {
        super(R.layout.user_info_screen);
    }

    @Override
    protected void displayGender(int gender) {
        switch (gender) {
        case PreferenceUserInfo.GENDER_MAN:   genderTextView.setText(R.string.male);      break;
        case PreferenceUserInfo.GENDER_WOMAN: genderTextView.setText(R.string.female);    break;
        default:                              genderTextView.setText(R.string.undefined); break;
        }
    }

    @Override
    public void serverRequestDidFinish(ServerResponse response) {
        // 課金画面の基底は接続中ダイアログを閉じないので、ここで閉じる
        dismissConnectingDialog();
        super.serverRequestDidFinish(response);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_EDIT, 0, getString(R.string.edit)).setIcon(android.R.drawable.ic_menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 編集は自分のプロフィールのみ
        menu.findItem(MENU_EDIT).setVisible(userId.equals(userInfo.getUserId()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            startActivity(new Intent(this, UserInfoEditActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
