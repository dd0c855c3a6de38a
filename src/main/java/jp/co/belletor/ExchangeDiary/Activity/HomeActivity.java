/*
 * Runs the home room screen. It dresses the room from the saved interior images, places a
 * clickable view for each diary the user holds on the desk, shows the message board lines and
 * badge counts, and handles the ad banner and its paid removal. onCreate registers for four
 * internal notification names, and internalNotificationReceived routes each to putDiaryView,
 * updateMessageBoard or updateInternalBadge. onStart runs loadInterior, putDiaryView and
 * updateInternalBadge each time the screen becomes visible. The removal add-on status in the
 * shared application decides whether the ad is requested and whether the ad and its remove button
 * are hidden, while purchases and receipt checks go through billing methods of the parent class.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.ExchangeDiary.RetentionDrawable;
import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.View.AdMobView;
import jp.co.belletor.ExchangeDiary.View.DiaryLayout;
import jp.co.belletor.ExchangeDiary.localfile.LocalFileInfomation;
import jp.co.belletor.ExchangeDiary.preference.PreferenceInterior;
import jp.co.belletor.ExchangeDiary.server.MetadataBody;
import jp.co.belletor.billing2.model.Transaction;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.DiaryEntity;
import jp.co.belletor.database.entity.ImageEntity;
import jp.co.belletor.notification.InternalNotification;
import jp.co.belletor.notification.InternalNotificationCallback;
import jp.co.belletor.notification.NotificationInfo;
import jp.co.belletor.util.Log;

import net.arnx.jsonic.JSON;

public class HomeActivity extends AbstractRoomActivity
    implements View.OnClickListener, InternalNotificationCallback, AdListener {
	/**
	 * Product id of the ad-removal add-on, used both for the stored add-on status and for the
	 * purchase request.
	 */
	private static final String productId = "ad_removal";

	// コンストラクタ
    public HomeActivity() {
        super(R.layout.home_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 所持日記のObject生成
        diaryObjects = new ArrayList<SQLEntity>();

        // 所持日記が変化した際に発生
        InternalNotification.getInstance().addCallback(
                this,
                "POSSESSION_DIARY_CHANGED");

        // ページが受信された際に発生
        InternalNotification.getInstance().addCallback(
                this,
                "PAGE_RECEIVED");

        // 情報伝達画面等で追加・変更・削除があった場合に発生
        InternalNotification.getInstance().addCallback(
                this,
                "ADD_INFOMATION_MESSAGE");

    	// 内部通知登録：バッジの変化
    	InternalNotification.getInstance().addCallback(
    			this,
    			"INTERNAL_BADGE_CHANGED");

        // Add広告設定
        if (! sharedApp.getAddOnStatus(productId)) {
            Log.i(this, "ad removal add-on not installed, displaying ad");
            // The ad is requested only when the add-on is not recorded as owned; onResume hides
            // the ad area later if it becomes owned.
            showAdView();
        }
        // When the usage settings still report the default password and getPurchaseVerification
        // returns false, the password settings screen opens over home at once.
        if (sharedApp.getUsage().getDefaultPassword()
                && ! this.getPurchaseVerification()) {
            Intent intent = new Intent(this, PasswordConfigActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //内装更新
        loadInterior();

        //部屋の机の上の日記を更新
        putDiaryView();

    	// 内部バッジの更新
    	updateInternalBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase completed while another screen was in front also
        // hides the ad area and its remove button.
        if (sharedApp.getAddOnStatus(productId)) {
            findViewById(R.id.ad_remove_button).setVisibility(View.GONE);
            findViewById(R.id.ad_layout).setVisibility(View.GONE);
        }
    }

    /**
     * メニューボタンのクリック処理
     */
    public void onClickMenuButton(View v) {
    	// The view's tag picks the target: group, bookshelf, redecorate or settings. Any other tag
    	// leaves the class null, and nothing opens.
    	Class<? extends Activity> transitionActivityClass = null;
    	int flagActivity = Intent.FLAG_ACTIVITY_CLEAR_TOP
    					| Intent.FLAG_ACTIVITY_SINGLE_TOP;

    	// 各画面へ遷移
    	if(v.getTag().equals("group")){
    		transitionActivityClass = GroupMenuActivity.class;
    	}else if(v.getTag().equals("bookshelf")){
    		transitionActivityClass = BookShelfGridActivity.class;
    	}else if(v.getTag().equals("redecorate")){
    		transitionActivityClass = InteriorConfigActivity.class;
    	}else if(v.getTag().equals("settings")){
    		transitionActivityClass = ConfigActivity.class;
    	}

    	// 遷移の実施
    	if (transitionActivityClass != null) {
    		startActivityForResult(
    				new Intent(this, transitionActivityClass)
    				.addFlags(flagActivity),
    				0);
    	}
    }

    /**
     * 内装のロード
     */
    @Override
    protected void loadInterior() {
    	List<SQLEntity> imageObjects;

        // Stays 0 when no desk image loads, and then the garnish and hanging sizes below all come
        // out as 0.
        float scaler = 0f;
        PreferenceInterior pi = sharedApp.getInterior();
        Drawable drawableDesk = RetentionDrawable.createFromExternalStorage(this, pi.getDesk(), true, "interiorItem");
        wallpaperFrameLayout.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(this, pi.getWallpaper(), true, "interiorItem"));
        deskLinearLayout.setBackgroundDrawable(drawableDesk);
        messageBoardFrameLayout.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(this, pi.getMessageBoard(), true, "interiorItem"));
        chestFrameLayout.setBackgroundDrawable(RetentionDrawable.createFromExternalStorage(this, pi.getChest(), true, "interiorItem"));

        /*
         * 表示領域と、貼り付けたい「机」の横幅の比率（「机」を表示領域いっぱいに表示させるために）を算出している。
         */
        if (drawableDesk != null) {
        	DisplayMetrics metrics = new DisplayMetrics();
        	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	// Ratio of the screen width to the desk image's own width, so the desk fills the
        	// width. Example: a 720 px wide screen and a 360 px desk give 2.0.
        	scaler = (float)metrics.widthPixels / (float)drawableDesk.getIntrinsicWidth();
            Log.i(this, "scaler:" + scaler);
        }

        // 飾り・ぶら下がり
        Drawable drawableGarnish = RetentionDrawable.createFromExternalStorage(this, pi.getGarnish(), true, "interiorItem");
        Drawable drawableHanging = RetentionDrawable.createFromExternalStorage(this, pi.getHanging(), true, "interiorItem");
        // The two decorations are applied only when both images load; if either is missing,
        // neither view is touched.
        if(drawableGarnish != null && drawableHanging != null){
        	// 表示
           	garnishImageView.setBackgroundDrawable(drawableGarnish);
           	hangingImageView.setBackgroundDrawable(drawableHanging);
           	// サイズ計算
        	int width_garnish = (int)(drawableGarnish.getIntrinsicWidth() * scaler);
        	int height_garnish = (int)(drawableGarnish.getIntrinsicHeight() * scaler);
        	int width_hanging = (int)(drawableHanging.getIntrinsicWidth() * scaler);
        	int height_hanging = (int)(drawableHanging.getIntrinsicHeight() * scaler);
            Log.i(this, "garnish size: " + width_garnish+"*"+height_garnish);
            Log.i(this, "hanging size: " + width_hanging+"*"+height_hanging);
        	// サイズの指定
        	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
        			garnishImageView.getLayoutParams();
        	lp.height = height_garnish; lp.width = width_garnish;
        	garnishImageView.setLayoutParams(lp);
        	FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)
        			hangingImageView.getLayoutParams();
        	lp2.height = height_hanging; lp2.width = width_hanging;
        	hangingImageView.setLayoutParams(lp2);
        }

        // メッセージボードの色
        DatabaseContext databaseContext = new DatabaseContext();
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("IMAGE_NAME", "=", pi.getMessageBoard());
 		imageObjects = SharedApplication.getInstance().getDbManager()
 					.select(ImageEntity.class, option, databaseContext);

        // With no matching row, neither the board text nor its color is updated here.
        if (imageObjects.size() > 0) {
        	ImageEntity image = (ImageEntity) imageObjects.get(0);
        	// The metadata is a JSON string decoded into MetadataBody; its color part may be null.
        	MetadataBody metadata = JSON.decode(image.getMetaData(), MetadataBody.class);
        	MetadataBody.ColorInfo colorInfo = metadata.color;

        	updateMessageBoard();
           	if(colorInfo != null){
           		// Each color part is multiplied by 255 and truncated, so 0.5 gives 127.
           		messageBoardTextView.setTextColor(Color.rgb(
            		(int)(colorInfo.red*255), (int)(colorInfo.green*255), (int)(colorInfo.blue*255))
           				);
           	}else{
           		// Without color metadata the text falls back to black.
           		messageBoardTextView.setTextColor(getResources().getColor(R.color.black));
           	}
        }

    }

    /**
     * 部屋の机の上の日記のView更新
     */
    protected void putDiaryView() {

        //レイアウト初期化
        diaryLinearLayout.removeAllViews();

        //動的にDiaryViewを追加
        List<Integer> possessionDiaryIds = sharedApp.getDiaryInfo().getPossessionDiaryIds();
        // With no held diaries no query runs, the desk stays empty after the clear above, and
        // diaryObjects keeps its earlier contents.
        if (possessionDiaryIds.size() > 0) {
            //所持日記のObject取得
            DatabaseContext databaseContext = new DatabaseContext();
            SQLSelectOption option = new SQLSelectOption();
            // One query fetches every held diary through an IN clause on DIARY_ID.
            option.setInPhrase("DIARY_ID", possessionDiaryIds);
            diaryObjects = sharedApp.getDbManager().select(DiaryEntity.class, option, databaseContext);

            for (SQLEntity diaryObject : diaryObjects) {
                DiaryLayout diary = (DiaryLayout) ((LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diary_layout, null);
                diary.setType(DiaryLayout.Type.HOME);
                diary.setDiaryObject((DiaryEntity) diaryObject);
                // The activity itself handles taps, and onClick relies on every view registered
                // this way being a DiaryLayout.
                diary.setOnClickListener(this);
                diaryLinearLayout.addView(diary);
            }
        }
    }

    private void updateMessageBoard() {
        List<String> messages = LocalFileInfomation.getInstance(this).getMultiLine();
        // Each line is followed by a newline, so the lines a and b give a, newline, b, newline,
        // ending with a line break.
        StringBuffer buffer = new StringBuffer();
        for (String m : messages) {
            buffer.append(m + "\n");
        }
        messageBoardTextView.setText(buffer.toString());
    }

	/**
	 * 内部バッジの表示更新
	 */
	private void updateInternalBadge(){

		// グループ・招待・リクルートバッジ
		// 表示／非表示
		int badgeCountGroup = sharedApp.getBadge().getGroup();
		int badgeCountInvite = sharedApp.getBadge().getInvite();
		List<Integer> recruitments = sharedApp.getBadge().getRecruitmentGroupIds();
		// Unlike the group menu screen, the group button here counts recruitments too. Example: 2
		// group items, 1 invite and 3 recruiting groups show 6.
		if (badgeCountGroup > 0 || badgeCountInvite > 0 || recruitments.size() > 0) {
			Integer badgeCount = badgeCountGroup + badgeCountInvite + recruitments.size();
			groupBadgeTextView.setText(badgeCount.toString());
			groupBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			groupBadgeTextView.setVisibility(View.INVISIBLE);
		}

		// 本棚バッジ更新
		// 表示／非表示
		if (sharedApp.getBadge().getBookshelf() > 0) {
			Integer badgeCount = sharedApp.getBadge().getBookshelf();
			bookshelfBadgeTextView.setText(badgeCount.toString());
			bookshelfBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			bookshelfBadgeTextView.setVisibility(View.INVISIBLE);
		}

		// 内装バッジ更新
		if (sharedApp.getBadge().getInterior() > 0) {
			Integer badgeCount = sharedApp.getBadge().getInterior();
			interiorBadgeTextView.setText(badgeCount.toString());
			interiorBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			interiorBadgeTextView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Add広告の表示差し替え
     */
    private void showAdView() {
        //ここで広告表示
        AdSize adSize = null;
        int screenLayout = (this.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Every screen-size branch selects BANNER.
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // 小画面の場合
                adSize = AdSize.BANNER;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // 標準画面の場合
                adSize = AdSize.BANNER;
                break;
            default:
                // それ以外の画面
                adSize = AdSize.BANNER;
                break;
        }

        AdMobView adView = new AdMobView(this, adSize);
        adView.setAdListener(this);
        // The banner is requested into ad_layout, and onReceiveAd reacts when an ad arrives.
        adView.request(R.id.ad_layout);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because this listener is set only on the DiaryLayout views built in
        // putDiaryView.
        DiaryLayout diaryLayout = (DiaryLayout) v;
        Intent intent = new Intent(this, PageListActivity.class);
        // The tapped diary's id goes to the page list under the diaryId extra.
        intent.putExtra("diaryId", diaryLayout.getDiaryId());
        startActivityForResult(intent, 0);
    }

    @Override
    public void internalNotificationReceived(NotificationInfo notificationInfo) {

        // A new page or a change in held diaries rebuilds the desk, while board messages and
        // badges refresh only their own views.
        if (notificationInfo.getName().equals("POSSESSION_DIARY_CHANGED")
                || notificationInfo.getName().equals("PAGE_RECEIVED")) {
            putDiaryView();
        } else if (notificationInfo.getName().equals("ADD_INFOMATION_MESSAGE")) {
            updateMessageBoard();
    	} else if (notificationInfo.getName().equals("INTERNAL_BADGE_CHANGED")) {
    		// 内部バッジ変更
    		this.updateInternalBadge();
		}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ヘルプ画面へ
		startActivityForResult(
				new Intent(this, HelpActivity.class)
					.addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP),
				0);
        overridePendingTransition(R.anim.activity_transition_fade_in, R.anim.activity_transition_wait_out);
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single help item with id 0 is added, so onOptionsItemSelected opens help for any item
		// without checking which one it is.
		menu.add(0, 0, 0, R.string.help_menu_button)
				.setIcon(android.R.drawable.ic_menu_help);
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * 広告の削除ボタンが押されたときの処理
     */
    public void onAdRemoveButtonClicked(View view) {
    	Log.i(this, "checking whether verification necessary");
    	// When getPurchaseVerification is true, a receipt check runs first and
    	// purchaseVerificationFinished decides the next step; otherwise the purchase starts at
    	// once.
    	if (getPurchaseVerification()) {
    		Log.i(this, " verification is necessary");
    		performPurchaseVerification(true);
    	} else {
    		// start in-app purchase
    		Log.i(this, "launch in-app purchase");
    		requestPurchase(productId);
    	}
    }

    /**
	 * トランザクション状態変更処理
	 */
	@Override
	public void onPurchaseStateChanged(String product,
			Transaction.PurchaseState state) {
		// Ignored while restoring and for any state other than PURCHASED.
		if (!restoring && state == Transaction.PurchaseState.PURCHASED) {
			Log.i(this, "onPurchaseStateChanged: productId" + productId);
			// Only the first PURCHASED notice enables the add-on, hides the ad and ends the
			// transaction; a repeat for an add-on already owned does nothing.
			if (!sharedApp.getAddOnStatus(productId)) {
				sharedApp.setAddOnStatus(productId,
						true);
				Toast.makeText(this, getString(R.string.enabling_addon_ad_removal),
						Toast.LENGTH_LONG).show();
				Log.i(this, "add-on status:"
						+ sharedApp
								.getAddOnStatus(productId));
				findViewById(R.id.ad_remove_button).setVisibility(View.GONE);
				findViewById(R.id.ad_layout).setVisibility(View.GONE);
				// トランザクション処理終了
 				this.onPurchaseFinished();
			}
		}
	}

	/**
	 * レシートVerify終了時の処理
	 * @param success 成功の場合はtrue
	 */
	@Override
	protected void purchaseVerificationFinished(boolean success) {
		// 親クラスの終了処理実行
		super.purchaseVerificationFinished(success);

		Log.i(this, "purchaseVerificationFinished. success = " + success);
		// After a successful check, an owned add-on hides the ad area and an unowned one starts
		// the purchase; a failed check changes nothing here beyond the parent's handling.
		if (success) {
			if (sharedApp.getAddOnStatus(productId)) {
				findViewById(R.id.ad_remove_button).setVisibility(View.GONE);
				findViewById(R.id.ad_layout).setVisibility(View.GONE);
			} else {
				// Ad not removed yet, start the purchase
				requestPurchase(productId);
			}
		}
	}

    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
    }

    @Override
    public void onPresentScreen(Ad arg0) {
    }

    @Override
    public void onReceiveAd(Ad arg0) {
        // The remove button appears only once an ad has actually been received.
        findViewById(R.id.ad_remove_button).setVisibility(View.VISIBLE);
    }
}
