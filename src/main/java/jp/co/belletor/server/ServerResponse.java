package jp.co.belletor.server;

/**
 * サーバーからのレスポンス
 */
public class ServerResponse {
	/* HTTPステータスコード */
	private int statusCode;
	/* レスポンス本文 */
	private String content;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
