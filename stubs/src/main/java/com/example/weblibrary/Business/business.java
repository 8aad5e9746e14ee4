// Stand-in for the 53kf web chat SDK written for this project: the SDK's entry points.
package com.example.weblibrary.Business;

import android.content.Context;

import com.example.weblibrary.Bean.WebProphetMessage;

import java.util.List;

public abstract class business {
    public abstract void InitSDK(String pushType, String pushToken, String arg, Context context);

    public abstract void LoginServer(String VisitorId);

    public abstract void QuitService();

    public abstract void enterChatView(String VisitorId, String groupCompanyId, Context mContext, List<WebProphetMessage> lists);

    public abstract void OpentheMessageManagementCenter(String talkInfo);
}
