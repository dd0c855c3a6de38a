/*
 * Displays a user icon fetched through the download_icon_image API, with this view acting as its
 * own response callback. setServerImage downloads only when the name differs from the last one
 * requested, while refreshServerImage always downloads; both record the name first. The result is
 * applied in serverRequestDidFinish, and failures leave the current image in place.
 */
package jp.co.belletor.ExchangeDiary.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.belletor.ExchangeDiary.server.ApiRequest;
import jp.co.belletor.ExchangeDiary.server.ApiResponse;
import jp.co.belletor.server.ServerResponse;
import jp.co.belletor.server.ServerResponseCallback;
import jp.co.belletor.util.Log;

/**
 * ユーザーアイコン表示用View。
 * アイコン名からサーバーで最新版のアイコンを自動でダウンロードして更新する
 * 
 */
public class IconImageView extends ImageView implements ServerResponseCallback{
    // アイコン名
    private String imageName = "";
    
    public IconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context) {
        super(context);
    }

    /**
     * サーバーから画像を再度ダウンロードして表示する
     */
    public void refreshServerImage(String imageName){
        this.imageName = imageName;
        Log.i(this, "downloading icon");
        ApiRequest request = new ApiRequest("download_icon_image", this);
        request.addBody("imageName", imageName);
        request.execute();
    }
    
    /**
     * サーバーから画像をダウンロードして表示する
     * @param imageName ファイル名
     */
    public void setServerImage(String imageName){
        // imageName starts empty, so the first call with a non-empty name always downloads;
        // recording the name before the response arrives keeps a repeat call from starting a
        // second download.
        if(!this.imageName.equals(imageName)){
            // アイコン変更されたらダウンロードするお
            this.imageName = imageName;
            Log.i(this, "downloading icon");
            ApiRequest request = new ApiRequest("download_icon_image", this);
            request.addBody("imageName", imageName);
            request.execute();
        }
    }

    @Override
    public void serverRequestDidFinish(ServerResponse result) {
        ApiResponse apiResult = (ApiResponse)result;
        // The response is not checked against imageName, so when requests overlap the one that
        // finishes last sets the image.
        if(apiResult.getApiName().equals("download_icon_image")){
            // ダウンロード完了したアイコンならセットする
            if(apiResult.getImage() != null){
                setImageDrawable(apiResult.getImage());
            }
        }
        
    }

    @Override
    public void serverRequestError(ServerResponse result) {
    }
    
    
}
