/*
 * Session status callback that holds a post's name and caption and opens the feed dialog for them
 * once the session is open; other states and any exception passed in are ignored.
 */
package no.cyvetia.grattitude;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback {
    final Detaljer detail;
    final String postName;
    final String postCaption;

    FacebookSessionCallback(Detaljer detail, String postName, String postCaption) {
        this.detail = detail;
        this.postName = postName;
        this.postCaption = postCaption;
    }

    @Override
    public void call(Session session, SessionState status, Exception exception) {

        if (session.isOpened()) {

            detail.publishFeedDialog(postName, postCaption);
        }
    }
}
