/*
 * Callback reporting whether taggable friends were obtained, together with a String of their
 * names.
 */
package interfaces;

public interface OnGetFacebbokTaggableFriendListener {
    public void isFacebookTaggableFriendsGot(boolean taggable_friends, String name_of_taggable_friends);
}
