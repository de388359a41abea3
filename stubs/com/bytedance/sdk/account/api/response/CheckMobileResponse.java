package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: the response of one call.
public class CheckMobileResponse extends BaseApiResponse {
    public boolean checked;
    public boolean available;
    public String unusableTicket;

    public CheckMobileResponse(PassportServer.Result r) {
        super(r);
    }
}
