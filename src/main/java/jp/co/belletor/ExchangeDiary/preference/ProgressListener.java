/*
 * Callback that receives a progress count and a total from the image download task.
 */
package jp.co.belletor.ExchangeDiary.preference;

public interface ProgressListener {
	public void setProgressState(int progress, int total);
}
