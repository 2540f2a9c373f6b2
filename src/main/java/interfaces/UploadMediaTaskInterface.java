/*
 * Progress callbacks for a media upload: a long maximum, int progress values, the uploaded media
 * id, or an exception with the file extension.
 */
package interfaces;

public interface UploadMediaTaskInterface {
    public void updateProgress(int value);

    public void setMaxProgress(long max);

    public void onException(Exception ex, String fileExtension);

    public void fileUploaded(String mediaId);

}
