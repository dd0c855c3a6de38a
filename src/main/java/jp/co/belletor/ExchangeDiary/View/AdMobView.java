/*
 * Banner ad view tied to a fixed ad unit ID and to the activity that created it. request inserts
 * the view into a layout of that activity, then loads an ad targeted by the gender and birthday
 * stored in the user's profile.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import jp.co.belletor.ExchangeDiary.SharedApplication;
import jp.co.belletor.ExchangeDiary.preference.PreferenceUserInfo;

/**
 * 独自の追加処理をするAdView
 *
 */
public class AdMobView extends AdView{

    /** 広告Unit ID */
    private static final String BANNER_UNIT_ID = "YOUR_AD_UNIT_ID";

    /** 呼び出し元Activity */
    protected Activity activity;

    /**
     * 親コンストラクタを呼ぶ
     * @param activity 親Activity
     * @param size サイズ
     */
    public AdMobView(Activity activity, AdSize size) {
        super(activity, size, BANNER_UNIT_ID);
        this.activity = activity;
    }

    /**
     * 広告を読み込む
     * @param view_id 広告を読み込む先
     */
    public void request(int view_id) {
        // 広告枠へAdMobを追加
        LinearLayout layout = (LinearLayout)activity.findViewById(view_id);
        // The target view must be a LinearLayout, and a second call throws IllegalStateException
        // because this view already has a parent.
        layout.addView(this);

        // 広告の読み込み
        AdRequest request = new AdRequest();
        PreferenceUserInfo userInfo = SharedApplication.getInstance().getUserInfo();
        // Any gender other than these two leaves the gender unset.
        switch(userInfo.getGender()){
            case PreferenceUserInfo.GENDER_MAN:
                request.setGender(AdRequest.Gender.MALE);
                break;
            case PreferenceUserInfo.GENDER_WOMAN:
                request.setGender(AdRequest.Gender.FEMALE);
                break;
        }
        String birthDate = userInfo.getBirthDate();
        if(birthDate != null){
            // Slashes are removed before sending, so 1990/05/12 becomes 19900512, while a stored
            // 0000/00/00 sends no birthday.
            if(!birthDate.equals("0000/00/00")){
                request.setBirthday(birthDate.replace("/", ""));
            }
        }
        this.loadAd(request);
    }
}
