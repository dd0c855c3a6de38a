/*
 * Keeps the message board text as a UTF-8 file in app-private storage, newest message first. The
 * singleton's constructor seeds the file with a default message when it reads as empty. add
 * prepends a message by reading the stored lines and rewriting the whole file, and getMultiLine
 * returns at most MAX_LINE lines from the top. Each successful add posts an ADD_INFOMATION_MESSAGE
 * notification.
 */
package jp.co.belletor.ExchangeDiary.localfile;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.belletor.ExchangeDiary.R;
import jp.co.belletor.notification.InternalNotification;

/**
 * LocalFileInfomation
 * Infomation用のローカルファイル処理
 * 
 */
public class LocalFileInfomation {

    /**
     * ローカルファイル名
     */
    static public final String FILE_NAME = "Infomation";
    
    /**
     * Activity操作モード
     */
    static public final int OPERATING_MODE = Context.MODE_PRIVATE;
    
    /**
     * 上限行数
     */
    static public final int MAX_LINE = 20;

    /**
     * singletonインスタンス
     */
    static private LocalFileInfomation instance = null;
    
    /**
     * コンテキスト
     */
    private Context context;
    
    /**
     * colstructor
     * @param context
     */
    private LocalFileInfomation(Context context) {
        this.context = context;
        // ローカルファイルの初期化のためのメッセージ
        if (getMultiLine().size() <= 0) {
            // A missing or unreadable file also reads as empty, because getMultiLine catches the
            // IOException, so the default message is written in that case too.
            this.add(context.getString(R.string.messageboard_default));
        }
    }
    
    /**
     * ローカルファイルインスタンスを返します。
     * @param context コンテキスト
     * @return ローカルファイルインスタンス
     */
    static public LocalFileInfomation getInstance(Context context) {
        // The first caller's context is kept in the static instance; contexts passed on later
        // calls are ignored.
        if (instance == null) {
            instance = new LocalFileInfomation(context);
        }
        return instance;
    }
    
    /**
     * Null messages are ignored. The old lines come from getMultiLine, so only 20 are carried over
     * and the file holds at most 21 lines: with 21 stored, add writes the new message plus the
     * first 20, and the oldest drops out.
     */
    public void add(String infomationMessage) {

        if( infomationMessage != null ){
            // 既に書き込まれているものを取得
            List<String> storedLines = getMultiLine();
            StringBuffer storedText = new StringBuffer();
            for (String infomation: storedLines) {
                storedText.append(infomation);
                storedText.append("\n");
            }
            
            // 新情報を書き込む
            try{
                // Opening with MODE_PRIVATE truncates the file, which is why the stored text has
                // to be read before this call.
                OutputStream fileout = context.openFileOutput(FILE_NAME, OPERATING_MODE);
                PrintWriter out = new PrintWriter( new OutputStreamWriter(fileout, "UTF-8") );
                out.append( infomationMessage + "\n" );
                // 既に書き込まれているものを書き込み
                out.append(storedText.toString());
                out.close();
                // 通知送信
                InternalNotification.getInstance().postNotification("ADD_INFOMATION_MESSAGE",this,infomationMessage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * ローカルファイルに書かれているメッセージを最大MAX_LINE行で取得します。
     * @return　ローカルファイルに書かれているメッセージ
     */
    public List<String> getMultiLine() {
        List<String> resultList = new ArrayList<String>();
        
        try{
            InputStream fileInputStream = context.openFileInput(FILE_NAME); 
            BufferedReader streamReader = new BufferedReader( new InputStreamReader(fileInputStream, "UTF-8"));
            
            // 先頭からMAX_LINE行まで読み込む
            for ( int i=0; i < MAX_LINE; i++ ) {
                String line = streamReader.readLine();
                if ( line != null ) {
                    resultList.add( line );
                } else {
                    break;
                }
            }
            
            streamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return resultList;
    }

    
}
