// Stand-in for JPush (jiguang) written for this project: the notification data this app reads.
package cn.jpush.android.api;

import java.io.Serializable;

/** A push notification; notificationExtras is the JSON string sent with it (may be null). */
public class NotificationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", title=" + notificationTitle
                + ", content=" + notificationContent + ", extras=" + notificationExtras + "}";
    }
}
