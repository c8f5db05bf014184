/*
 * Works as a reply screen. When the mail is actually sent, it first logs one analytics event with
 * three true/false flags taken from the smart-reply parameters. It then builds the send parameters
 * exactly as any reply does.
 */
package ru.pelraro.fragments.mailbox.newmail;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.mailbox.cmd.sendmessage.SendMessageReason;
import ru.pelraro.share.NewMailParameters;

/**
 * A reply opened from the special folder's smart replies; sending it reports how the smart reply
 * was used.
 */
public class SmartReplyFragmentFactory extends ReplyFragmentFactory {

    public static SmartReplyFragmentFactory newInstance(NewMailParameters parameters, SmartReplyFragmentParams smartReplyParams) {
        SmartReplyFragmentFactory fragment = new SmartReplyFragmentFactory();
        fragment.setArguments(createReplyArguments(parameters, smartReplyParams));
        return fragment;
    }

    @Override
    protected ru.pelraro.mailbox.content.SendMessagePersistParamsImpl createSendParams(SendMessageReason reason) {
        SmartReplyFragmentParams smartReply = getSmartReplyParams();
        // The event is logged only when all four hold: the reason is SEND, parameters are present,
        // an activity is attached, and that activity is not marked AnalyticsExempt. Every other
        // case goes straight to the base send parameters.
        if (reason == SendMessageReason.SEND && smartReply != null && getActivity() != null
                && !(getActivity() instanceof AnalyticsExempt)) {
            // A LinkedHashMap keeps the three keys in insertion order for the event.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("HasSmartReply", String.valueOf(smartReply.hasSmartReply()));
            params.put("BeenViewed", String.valueOf(smartReply.beenViewedSmartReply()));
            params.put("FromSmartReply", String.valueOf(smartReply.isLaunchFromSmartReply()));
            AnalyticsTracker.from(getActivity()).logEvent("SmartReply_Send_Action", params);
        }
        return super.createSendParams(reason);
    }
}
